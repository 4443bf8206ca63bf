/*
 * Maps a day and month (month counted from 1) to one of twelve sign indices and to a localized
 * label of that sign's date span, such as "22 Dec - 19 Jan" in an English locale. getSign and the
 * two-argument getRange test the same date spans in the same order. The one-argument getRange
 * turns an index back into a day inside its span, so it reuses that label. The static methods keep
 * no state; an instance only holds a birth date set at construction.
 */
package com.torvovan.lovetest.brain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AstrologicalSign {

    /**
     * Holds the moment of construction unless the one-argument constructor replaces it.
     */
    private Date birthDate = new Date();

    public AstrologicalSign() {

    }

    public AstrologicalSign(Date birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Returns the label of the span that holds the given day and month, built from fixed day
     * numbers and short month names in the default locale. Days are checked only against 29, 30 or
     * 31 per month, not the year, so 29 February falls in the span starting 19 February. Any pair
     * outside every span, such as month 0 or day 32, gets the label of the span starting 21 March.
     */
    public static String getRange(int day, int month) {
        // Both calendars start at the current time; only their month field matters, through the
        // "MMM" formatter.
        Calendar start = Calendar.getInstance();
        // Moving to day 1 before the month is changed keeps the lenient calendar from rolling
        // over: on the 31st, setting the month to 1 (February) would land in March and print the
        // wrong name.
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = Calendar.getInstance();
        end.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat fmt = new SimpleDateFormat("MMM", Locale.getDefault());

        if ((month == 12 && day >= 22 && day <= 31)
                || (month == 1 && day >= 1 && day <= 19)) {
            // Calendar months count from 0, so 11 is December and 0 is January; getRange(25, 12)
            // takes this branch and yields "22 Dec - 19 Jan" in an English locale.
            start.set(Calendar.MONTH, 11);
            end.set(Calendar.MONTH, 0);
            return "22 " + fmt.format(start.getTime()) + " - 19 " + fmt.format(end.getTime());
        } else if ((month == 1 && day >= 20 && day <= 31)
                || (month == 2 && day >= 1 && day <= 18)) {
            start.set(Calendar.MONTH, 0);
            end.set(Calendar.MONTH, 1);
            return "20 " + fmt.format(start.getTime()) + " - 18 " + fmt.format(end.getTime());
        } else if ((month == 2 && day >= 19 && day <= 29)
                || (month == 3 && day >= 1 && day <= 20)) {
            start.set(Calendar.MONTH, 1);
            end.set(Calendar.MONTH, 2);
            return "19 " + fmt.format(start.getTime()) + " - 20 " + fmt.format(end.getTime());
        } else if ((month == 3 && day >= 21 && day <= 31)
                || (month == 4 && day >= 1 && day <= 19)) {
            start.set(Calendar.MONTH, 2);
            end.set(Calendar.MONTH, 3);
            return "21 " + fmt.format(start.getTime()) + " - 19 " + fmt.format(end.getTime());
        } else if ((month == 4 && day >= 20 && day <= 30)
                || (month == 5 && day >= 1 && day <= 20)) {
            start.set(Calendar.MONTH, 3);
            end.set(Calendar.MONTH, 4);
            return "20 " + fmt.format(start.getTime()) + " - 20 " + fmt.format(end.getTime());
        } else if ((month == 5 && day >= 21 && day <= 31)
                || (month == 6 && day >= 1 && day <= 20)) {
            start.set(Calendar.MONTH, 4);
            end.set(Calendar.MONTH, 5);
            return "21 " + fmt.format(start.getTime()) + " - 20 " + fmt.format(end.getTime());
        } else if ((month == 6 && day >= 21 && day <= 30)
                || (month == 7 && day >= 1 && day <= 22)) {
            start.set(Calendar.MONTH, 5);
            end.set(Calendar.MONTH, 6);
            return "21 " + fmt.format(start.getTime()) + " - 22 " + fmt.format(end.getTime());
        } else if ((month == 7 && day >= 23 && day <= 31)
                || (month == 8 && day >= 1 && day <= 22)) {
            start.set(Calendar.MONTH, 6);
            end.set(Calendar.MONTH, 7);
            return "23 " + fmt.format(start.getTime()) + " - 22 " + fmt.format(end.getTime());
        } else if ((month == 8 && day >= 23 && day <= 31)
                || (month == 9 && day >= 1 && day <= 22)) {
            start.set(Calendar.MONTH, 7);
            end.set(Calendar.MONTH, 8);
            return "23 " + fmt.format(start.getTime()) + " - 22 " + fmt.format(end.getTime());
        } else if ((month == 9 && day >= 23 && day <= 30)
                || (month == 10 && day >= 1 && day <= 22)) {
            start.set(Calendar.MONTH, 8);
            end.set(Calendar.MONTH, 9);
            return "23 " + fmt.format(start.getTime()) + " - 22 " + fmt.format(end.getTime());
        } else if ((month == 10 && day >= 23 && day <= 31)
                || (month == 11 && day >= 1 && day <= 21)) {
            start.set(Calendar.MONTH, 9);
            end.set(Calendar.MONTH, 10);
            return "23 " + fmt.format(start.getTime()) + " - 21 " + fmt.format(end.getTime());
        } else if ((month == 11 && day >= 22 && day <= 30)
                || (month == 12 && day >= 1 && day <= 21)) {
            start.set(Calendar.MONTH, 10);
            end.set(Calendar.MONTH, 11);
            return "22 " + fmt.format(start.getTime()) + " - 21 " + fmt.format(end.getTime());
        } else {
            start.set(Calendar.MONTH, 2);
            end.set(Calendar.MONTH, 3);
            return "21 " + fmt.format(start.getTime()) + " - 19 " + fmt.format(end.getTime());
        }
    }

    /**
     * The label of a sign index (0..11, as from getSign): sign n starts in month n + 1, on the
     * first day of its span in getRange(day, month).
     */
    public static String getRange(int sign) {
        // firstDays[n] is the first day of sign n's span in month n + 1, so getRange(11) calls
        // getRange(22, 12) and gets the December to January label; an index outside 0..11 throws
        // ArrayIndexOutOfBoundsException.
        int[] firstDays = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
        return getRange(firstDays[sign], sign + 1);
    }

    /**
     * Numbers the spans from 0 for the one starting 20 January up to 11 for the one starting 22
     * December, so getSign(5, 1) and getSign(25, 12) both give 11 and getSign(29, 2) gives 1.
     * Input outside every span returns 0.
     */
    public static int getSign(int day, int month) {
        if ((month == 12 && day >= 22 && day <= 31)
                || (month == 1 && day >= 1 && day <= 19))
            return 11;
        else if ((month == 1 && day >= 20 && day <= 31)
                || (month == 2 && day >= 1 && day <= 18))
            return 0;
        else if ((month == 2 && day >= 19 && day <= 29)
                || (month == 3 && day >= 1 && day <= 20))
            return 1;
        else if ((month == 3 && day >= 21 && day <= 31)
                || (month == 4 && day >= 1 && day <= 19))
            return 2;
        else if ((month == 4 && day >= 20 && day <= 30)
                || (month == 5 && day >= 1 && day <= 20))
            return 3;
        else if ((month == 5 && day >= 21 && day <= 31)
                || (month == 6 && day >= 1 && day <= 20))
            return 4;
        else if ((month == 6 && day >= 21 && day <= 30)
                || (month == 7 && day >= 1 && day <= 22))
            return 5;
        else if ((month == 7 && day >= 23 && day <= 31)
                || (month == 8 && day >= 1 && day <= 22))
            return 6;
        else if ((month == 8 && day >= 23 && day <= 31)
                || (month == 9 && day >= 1 && day <= 22))
            return 7;
        else if ((month == 9 && day >= 23 && day <= 30)
                || (month == 10 && day >= 1 && day <= 22))
            return 8;
        else if ((month == 10 && day >= 23 && day <= 31)
                || (month == 11 && day >= 1 && day <= 21))
            return 9;
        else if ((month == 11 && day >= 22 && day <= 30)
                || (month == 12 && day >= 1 && day <= 21))
            return 10;
        else
            return 0;
    }
}
