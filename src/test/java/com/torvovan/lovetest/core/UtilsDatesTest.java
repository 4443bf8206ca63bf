/*
 * Checks Utils' date helpers with start dates built by shifting Utils.today() and formatting them
 * through Utils.dateFormat(), so the expected values follow the day the tests run instead of a
 * fixed calendar day. Anniversary lists, days since, the years-months-days text, days left and the
 * next occurrence of a day and month are compared with results of Utils.daysBetween and
 * Utils.anniversary rather than with literal counts. This keeps month lengths and leap years out
 * of the expected numbers, apart from the 28 or 29 February rule checked on its own.
 */
package com.torvovan.lovetest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.model.AnniversaryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date rules on the stored "dd/MM/yyyy" together-since date.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsDatesTest {

    /**
     * Formats with the same Utils.dateFormat() the helpers are given, so every input is in the
     * stored dd/MM/yyyy form.
     */
    private static String format(Calendar date) {
        return Utils.dateFormat().format(date.getTime());
    }

    /**
     * Returns Utils.today() moved by amount in field. A negative amount goes back, so (YEAR, -3)
     * gives the same day three years ago.
     */
    private static Calendar todayPlus(int field, int amount) {
        Calendar date = Utils.today();
        date.add(field, amount);
        return date;
    }

    @Test
    public void leapDayStartHasItsAnniversaryOn28FebruaryInCommonYears() {
        ArrayList<AnniversaryModel> list = Utils.getAnniversaries("29/02/2020");
        assertEquals(Utils.ANNIVERSARY_COUNT, list.size());
        Calendar today = Utils.today();
        for (int i = 0; i < list.size(); i++) {
            Calendar date = Calendar.getInstance();
            date.setTime(list.get(i).getDate());
            // Anniversary n of a 2020 start falls in year 2020 + n, so the 5th must be in 2025.
            int year = 2020 + list.get(i).getAnniversary();
            assertEquals(year, date.get(Calendar.YEAR));
            assertEquals(Calendar.FEBRUARY, date.get(Calendar.MONTH));
            // The start day stays 29 in a leap year such as 2024 and must become 28 in a common
            // year such as 2021.
            assertEquals(new GregorianCalendar().isLeapYear(year) ? 29 : 28, date.get(Calendar.DAY_OF_MONTH));
            assertEquals(Utils.daysBetween(today, date), list.get(i).getDaysLeft());
        }
        // element 0 is the next one: not past, and the one before it is past
        assertTrue(list.get(0).getDaysLeft() >= 0);
        // The anniversary before element 0 (the 3rd when element 0 is the 4th) must already be
        // before today, so element 0 is the first one not yet past.
        assertTrue(Utils.anniversary(Utils.parseDate("29/02/2020"), list.get(0).getAnniversary() - 1).before(today));
    }

    @Test
    public void anniversaryTodayHasZeroDaysLeft() {
        // A start exactly three years ago puts the 3rd anniversary on today, so it comes first
        // with 0 days left and the 4th follows it.
        ArrayList<AnniversaryModel> list = Utils.getAnniversaries(format(todayPlus(Calendar.YEAR, -3)));
        assertEquals(3, list.get(0).getAnniversary());
        assertEquals(0, list.get(0).getDaysLeft());
        assertEquals(4, list.get(1).getAnniversary());
    }

    @Test
    public void dateNotReachedYet() {
        // A start ten days ahead: no days have passed yet, and the first anniversary falls one
        // year after that future start.
        Calendar since = todayPlus(Calendar.DAY_OF_MONTH, 10);
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("0", Utils.getDaysSince(format(since)));
        assertEquals("0 days", Utils.getYearsMonthsDays(context, format(since)));
        AnniversaryModel next = Utils.getAnniversaries(format(since)).get(0);
        assertEquals(1, next.getAnniversary());
        assertEquals(Utils.daysBetween(Utils.today(), Utils.anniversary(since, 1)), next.getDaysLeft());
        // getDaysLeft on the future start date itself gives the 10 days still to go.
        assertEquals(10, Utils.getDaysLeft(format(since)));
    }

    @Test
    public void aMonthNotCompletedYetCountsInDays() {
        // a month ago, less one day: not a full month yet, whatever the month lengths
        Calendar since = todayPlus(Calendar.MONTH, -1);
        // With today on 15 March, since becomes 15 February plus one day, i.e. 16 February, one
        // day short of a full month.
        since.add(Calendar.DAY_OF_MONTH, 1);
        long days = Utils.daysBetween(since, Utils.today());
        assertEquals(days + " days", Utils.getYearsMonthsDays(RuntimeEnvironment.getApplication(), format(since)));
    }

    @Test
    public void specialDateIsTheNextOccurrence() {
        Calendar today = Utils.today();
        // The first five characters of dd/MM/yyyy are the dd/MM part.
        String dayMonth = format(today).substring(0, 5);
        assertEquals(format(today), Utils.getSpecialDate(dayMonth));
        assertEquals(0, Utils.getDaysLeft(Utils.getSpecialDate(dayMonth)));

        Calendar yesterday = todayPlus(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's day and month have already passed this year, so the next occurrence is one
        // year after yesterday.
        String next = Utils.getSpecialDate(format(yesterday).substring(0, 5));
        assertEquals(Utils.daysBetween(today, Utils.anniversary(yesterday, 1)), Utils.getDaysLeft(next));

        // 29/02 must come back as a date not before today, on the 28th whenever its year is not a
        // leap year.
        Calendar leap = Utils.parseDate(Utils.getSpecialDate("29/02"));
        boolean leapYear = new GregorianCalendar().isLeapYear(leap.get(Calendar.YEAR));
        assertEquals(leapYear ? 29 : 28, leap.get(Calendar.DAY_OF_MONTH));
        assertFalse(leap.before(today));
    }
}
