/*
 * Parses a time with a fixed US-locale pattern in the device's default time zone, subtracts it
 * from the current clock and picks a string or plural resource by testing the difference against
 * ever larger limits, smallest first. Counts are whole units, rounded down.
 */
package com.torvovan.lovetest.utils;

import android.content.Context;

import com.torvovan.lovetest.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a "yyyy-MM-dd HH:mm:ss" time into "just now", "5 minutes ago", "yesterday", "3 weeks ago"...
 */
public class TimeAgo {

    public static final long MINUTE = 60 * 1000L;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;

    public Context context;
    public SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public TimeAgo(Context context) {
        this.context = context;
    }

    /**
     * A text that is not such a time is returned as it is.
     */
    public String timeAgo(String date) {
        Date time;
        try {
            time = format.parse(date);
        } catch (ParseException | NullPointerException e) {
            // Null or unparseable input comes back unchanged, so callers can show it as it is.
            return date;
        }
        // A time in the future gives a negative difference and so falls into the first bucket.
        long diff = System.currentTimeMillis() - time.getTime();
        if (diff < MINUTE) return context.getString(R.string.core_just_now);
        if (diff < HOUR) return plural(R.plurals.core_minutes_ago, diff / MINUTE);
        if (diff < DAY) return plural(R.plurals.core_hours_ago, diff / HOUR);
        if (diff < 2 * DAY) return context.getString(R.string.core_yesterday);
        if (diff < 7 * DAY) return plural(R.plurals.core_days_ago, diff / DAY);
        // Example: 20 days gives 20 / 7 = 2 weeks; 29 days gives 4 weeks.
        if (diff < 30 * DAY) return plural(R.plurals.core_weeks_ago, diff / (7 * DAY));
        // Months are 30 days: 100 days gives 3 months, 364 days gives 12 months.
        if (diff < 365 * DAY) return plural(R.plurals.core_months_ago, diff / (30 * DAY));
        return plural(R.plurals.core_years_ago, diff / (365 * DAY));
    }

    private String plural(int res, long count) {
        // The count is passed twice: once to choose the plural form, once as the format argument.
        return context.getResources().getQuantityString(res, (int) count, (int) count);
    }
}
