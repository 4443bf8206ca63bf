package com.torvovan.lovetest.api.events;

/**
 * The level (1 to 3) picked for a new custom question.
 */
public class CustomQuestionLevelEvent {

    public int level;

    public CustomQuestionLevelEvent(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
