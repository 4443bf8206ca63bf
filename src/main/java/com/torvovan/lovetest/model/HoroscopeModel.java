package com.torvovan.lovetest.model;

import java.io.Serializable;

/**
 * One day's horoscope: the main text, the couple and single parts, and the four day ratings as
 * numeric text (parsed with Float.parseFloat by the screens).
 */
public class HoroscopeModel implements Serializable {
    private String date;
    private String horoscope;
    private String coupleHoroscope;
    private String singleHoroscope;
    private String moodRating;
    private String loveRating;
    private String moneyRating;
    private String workRating;
    private String sign;

    public HoroscopeModel(String date, String horoscope, String coupleHoroscope, String singleHoroscope,
                          String moodRating, String loveRating, String moneyRating, String workRating) {
        this.date = date;
        this.horoscope = horoscope;
        this.coupleHoroscope = coupleHoroscope;
        this.singleHoroscope = singleHoroscope;
        this.moodRating = moodRating;
        this.loveRating = loveRating;
        this.moneyRating = moneyRating;
        this.workRating = workRating;
    }

    public String getDate() {
        return date;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public String getCoupleHoroscope() {
        return coupleHoroscope;
    }

    public String getSingleHoroscope() {
        return singleHoroscope;
    }

    public String getMoodRating() {
        return moodRating;
    }

    public String getLoveRating() {
        return loveRating;
    }

    public String getMoneyRating() {
        return moneyRating;
    }

    public String getWorkRating() {
        return workRating;
    }

    /**
     * No caller sets it, so it stays null.
     */
    public String getSign() {
        return sign;
    }
}
