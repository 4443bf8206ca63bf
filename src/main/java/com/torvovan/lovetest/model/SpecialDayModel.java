package com.torvovan.lovetest.model;

/**
 * A special day of the couple. id "1" is the built-in Valentine's day; day is "dd/MM".
 */
public class SpecialDayModel {
    private String id;
    private String label;
    private String day;

    public SpecialDayModel(String id, String label, String day) {
        this.id = id;
        this.label = label;
        this.day = day;
    }

    public String getId() {
        return id;
    }

    /**
     * May hold HTML.
     */
    public String getLabel() {
        return label;
    }

    public String getDay() {
        return day;
    }
}
