package com.torvovan.lovetest.model;

/**
 * A truth or dare question of the game. type 1 is a truth, anything else a dare.
 */
public class GameQuestionModel {
    private int type;
    private long id;
    private String question;

    public GameQuestionModel(int type, long id, String question) {
        this.type = type;
        this.id = id;
        this.question = question;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    /**
     * May hold HTML.
     */
    public String getQuestion() {
        return question;
    }
}
