package com.torvovan.lovetest;

import java.util.Calendar;

/**
 * Holds only the date listener type that account.EditProfileInfoActivity keeps in a field; no
 * date slider view is shown by the app.
 */
public class DateSlider {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }
}
