/*
 * Bundles one quiz question with its answers and scores. The arrays are kept as passed, not
 * copied, so the sender and the receiver share them. The index and total fields place the question
 * within the whole quiz.
 */
package com.torvovan.lovetest.api.events;

/**
 * One quiz question to show, with its answers and their scores.
 */
public class InitQuizzEvent {

    public String question;
    public String[] reponses;
    public int[] scores;
    public int index;
    public int total;

    public InitQuizzEvent(String question, String[] reponses, int[] scores, int index, int total) {
        this.question = question;
        this.reponses = reponses;
        this.scores = scores;
        this.index = index;
        this.total = total;
    }

    public String getQuestion() {
        return question;
    }

    public String[] getReponses() {
        return reponses;
    }

    public int[] getScores() {
        return scores;
    }

    public int getIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }
}
