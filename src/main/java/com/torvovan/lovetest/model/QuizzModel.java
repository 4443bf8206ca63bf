/*
 * Holds one quiz question as a Serializable bean, with its index, answer texts and integer scores.
 */
package com.torvovan.lovetest.model;

import java.io.Serializable;

public class QuizzModel implements Serializable {
    private int index ;
    private String question;
    /**
     * Both arrays are stored and returned as the same references passed in, not copies, so edits
     * made through a getter change this question's data.
     */
    private String[] responses;
    private int[] scores;

    public QuizzModel() {
    }

    public QuizzModel(int index, String question, String[] responses, int[] scores) {
        this.index = index;
        this.question = question;
        this.responses = responses;
        this.scores = scores;
    }

    public int getIndex() { return index; }

    public String getQuestion() { return question; }

    public String[] getResponses() { return responses; }

    public int[] getScores() { return scores; }

    public void setIndex(int index) { this.index = index; }

    public void setQuestion(String question) { this.question = question; }

    public void setResponses(String[] responses) { this.responses = responses; }

    public void setScores(int[] scores) { this.scores = scores; }
}
