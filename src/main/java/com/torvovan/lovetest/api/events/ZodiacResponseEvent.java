package com.torvovan.lovetest.api.events;

import java.util.Date;

/**
 * The birth date picked for player index (0 you, 1 partner), as a Date and as shown text.
 */
public class ZodiacResponseEvent {

    public int index;
    public Date date;
    public String dateStr;

    public ZodiacResponseEvent(int index, Date date, String dateStr) {
        this.index = index;
        this.date = date;
        this.dateStr = dateStr;
    }

    public int getIndex() {
        return index;
    }

    public Date getDate() {
        return date;
    }

    public String getDateStr() {
        return dateStr;
    }
}
