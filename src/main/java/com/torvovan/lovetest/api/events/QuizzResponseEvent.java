package com.torvovan.lovetest.api.events;

/**
 * The answer given to quiz question position, with its score.
 */
public class QuizzResponseEvent {

    public int position;
    public int score;

    public QuizzResponseEvent(int position, int score) {
        this.position = position;
        this.score = score;
    }

    public int getPosition() {
        return position;
    }

    public int getScore() {
        return score;
    }
}
