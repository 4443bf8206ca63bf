/*
 * Holds one anniversary entry as a Serializable value object: a count, the date it falls on and
 * the number of days left until it.
 */
package com.torvovan.lovetest.model;

import java.io.Serializable;
import java.util.Date;

public class AnniversaryModel implements Serializable {
    private int anniversary;
    private Date date;
    /**
     * Stored boxed, but the constructor and setter only accept a primitive long, so getDaysLeft
     * never unboxes a null through them.
     */
    private Long daysLeft;

    // Constructor with parameters
    public AnniversaryModel(int anniversary, Date date, long daysLeft) {
        this.anniversary = anniversary;
        this.date = date;
        this.daysLeft = daysLeft;
    }

    // Getters and Setters
    public int getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(int anniversary) {
        this.anniversary = anniversary;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(long daysLeft) {
        this.daysLeft = daysLeft;
    }
}
