package com.torvovan.lovetest.data;

/**
 * One row of the love test history: the two names and the score.
 */
public class Love {

    private String input1;
    private String input2;
    private int pourcentage;

    public Love(String input1, String input2, int pourcentage) {
        this.input1 = input1;
        this.input2 = input2;
        this.pourcentage = pourcentage;
    }

    public String getInput1() {
        return input1;
    }

    public String getInput2() {
        return input2;
    }

    public int getPourcentage() {
        return pourcentage;
    }
}
