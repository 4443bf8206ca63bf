package com.torvovan.lovetest.wheel;

/**
 * One slice of the LuckyWheel: its colour, the player it picks (0 or 1) and the question type
 * (1 truth, 2 dare).
 */
public class WheelItem {

    private final int color;
    private final int player;
    private final int type;

    public WheelItem(int color, int player, int type) {
        this.color = color;
        this.player = player;
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public int getPlayer() {
        return player;
    }

    public int getType() {
        return type;
    }
}
