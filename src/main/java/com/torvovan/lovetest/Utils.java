package com.torvovan.lovetest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.torvovan.lovetest.digitalads.sdk.DigitalAds;
import com.torvovan.lovetest.model.AnniversaryModel;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Shared helpers: request codes, toasts, the connectivity receiver, links, files and the date
 * rules on the "dd/MM/yyyy" together-since date.
 */
public class Utils {

    // Request codes, all distinct (several are compared in one onActivityResult).
    public static final int FILES_REQUEST = 201;
    public static final int CAMERA_REQUEST = 202;
    public static final int SKETCH_REQUEST = 203;
    public static final int URL_REQUEST = 204;
    public static final int REQUEST_FULL_SCREEN = 205;
    public static final int REQUEST_EDIT_MEMORY = 206;

    public static final int MAX_IMAGE_WIDTH = 1280;
    public static final int MAX_IMAGE_HEIGHT = 1280;

    public static final String APP_LINK = "https://play.google.com/store/apps/details?id=";
    public static final String LINK_DOMAIN = "https://lovetest.page.link";
    public static final String emailPattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

    /**
     * How many upcoming anniversaries getAnniversaries lists.
     */
    public static final int ANNIVERSARY_COUNT = 5;
    public static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final Map<Activity, BroadcastReceiver> receivers = new HashMap<>();

    public static void makeToast(Context context, String message) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void makeLongToast(Context context, String message) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Tells the user when the connection drops while the activity is in front. Pair with
     * unregisterReceiver in onPause.
     */
    public static void registerReceiver(Activity activity) {
        if (receivers.containsKey(activity)) return;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // the sticky state delivered on registration is not a change
                if (isInitialStickyBroadcast()) return;
                if (!checkNetworkState(context)) {
                    makeToast(context, context.getString(R.string.core_no_connection));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        receivers.put(activity, receiver);
    }

    public static void unregisterReceiver(Activity activity) {
        BroadcastReceiver receiver = receivers.remove(activity);
        if (receiver != null) activity.unregisterReceiver(receiver);
    }

    public static boolean checkNetworkState(Context context) {
        return DigitalAds.checkNetworkState(context);
    }

    /**
     * 950 stays "950", 1200 becomes "1.2K", 3000000 becomes "3M".
     */
    public static String formatBigNumber(int number) {
        if (Math.abs(number) < 1000) return String.valueOf(number);
        String[] units = {"K", "M", "B"};
        double value = number;
        int unit = -1;
        while (Math.abs(value) >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
        return text + units[unit];
    }

    /**
     * Share text with the store link of this app.
     */
    public static String getAppLink(Context context) {
        return context.getString(R.string.core_share_app, APP_LINK + context.getPackageName());
    }

    /**
     * Short link to a place in the app, e.g. "feed/12".
     */
    public static Task<ShortDynamicLink> createLink(String path) {
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(LINK_DOMAIN + "/" + path))
                .setDomainUriPrefix(LINK_DOMAIN)
                .buildShortDynamicLink();
    }

    public static void setSystemBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * The avatar file that the widgets read: lovetest/&lt;prefix&gt;.png, or null without external
     * storage.
     */
    @Nullable
    public static File getUserFile(Context context, String prefix) {
        File dir = context.getExternalFilesDir("lovetest");
        if (dir == null) return null;
        dir.mkdirs();
        return new File(dir, prefix + ".png");
    }

    /**
     * A new empty file lovetest/&lt;prefix&gt;_IMG_&lt;random&gt;.jpg, shared through the FileProvider.
     */
    public static File getTempFile(Context context, String prefix) throws IOException {
        File dir = context.getExternalFilesDir("lovetest");
        if (dir == null) throw new IOException("no external files dir");
        dir.mkdirs();
        return File.createTempFile(prefix + "_IMG_", ".jpg", dir);
    }

    /**
     * One character picked at random from seed, used to spread upload names.
     */
    public static String getRandomChar(String seed) {
        if (seed == null || seed.isEmpty()) seed = "abcdefghijklmnopqrstuvwxyz";
        return String.valueOf(seed.charAt(new Random().nextInt(seed.length())));
    }

    // ---- dates ----

    public static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        format.setLenient(false);
        return format;
    }

    /**
     * The "dd/MM/yyyy" date at midnight, or null if it is empty or not a date.
     */
    @Nullable
    public static Calendar parseDate(String date) {
        if (date == null || date.isEmpty()) return null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat().parse(date));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Whole calendar days from one date to another (negative when "to" comes first), free of
     * daylight-saving shifts.
     */
    public static long daysBetween(Calendar from, Calendar to) {
        return epochDay(to) - epochDay(from);
    }

    private static long epochDay(Calendar date) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return Math.floorDiv(utc.getTimeInMillis(), DAY_MS);
    }

    /**
     * The n-th anniversary of start. A 29 February start falls on 28 February in common years.
     */
    public static Calendar anniversary(Calendar start, int years) {
        Calendar date = (Calendar) start.clone();
        date.add(Calendar.YEAR, years);
        return date;
    }

    /**
     * Days together up to today; "0" for a date not reached yet or no date.
     */
    public static String getDaysSince(String since) {
        Calendar start = parseDate(since);
        if (start == null) return "0";
        return String.valueOf(Math.max(0, daysBetween(start, today())));
    }

    /**
     * The next ANNIVERSARY_COUNT anniversaries, the coming one first (today counts as coming, with 0
     * days left). A start not reached yet makes its first anniversary the next one. Without a
     * valid date, today is taken as the start.
     */
    public static ArrayList<AnniversaryModel> getAnniversaries(String since) {
        Calendar today = today();
        Calendar start = parseDate(since);
        if (start == null) start = today;

        // the anniversary in the current year or the first one, whichever is later
        int years = Math.max(1, today.get(Calendar.YEAR) - start.get(Calendar.YEAR));
        while (anniversary(start, years).before(today)) years++;

        ArrayList<AnniversaryModel> anniversaries = new ArrayList<>();
        for (int i = 0; i < ANNIVERSARY_COUNT; i++) {
            Calendar date = anniversary(start, years + i);
            anniversaries.add(new AnniversaryModel(years + i, date.getTime(), daysBetween(today, date)));
        }
        return anniversaries;
    }

    /**
     * How long together, e.g. "2 years, 3 months, 5 days". Zero parts are left out; a date not
     * reached yet gives "0 days".
     */
    public static String getYearsMonthsDays(Context context, String since) {
        Calendar today = today();
        Calendar start = parseDate(since);
        List<String> parts = new ArrayList<>();
        if (start != null && !start.after(today)) {
            int months = (today.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                    + today.get(Calendar.MONTH) - start.get(Calendar.MONTH);
            if (addMonths(start, months).after(today)) months--;
            long days = daysBetween(addMonths(start, months), today);
            if (months / 12 > 0) parts.add(context.getResources().getQuantityString(R.plurals.core_years, months / 12, months / 12));
            if (months % 12 > 0) parts.add(context.getResources().getQuantityString(R.plurals.core_months, months % 12, months % 12));
            if (days > 0) parts.add(context.getResources().getQuantityString(R.plurals.core_days, (int) days, (int) days));
        }
        if (parts.isEmpty()) parts.add(context.getResources().getQuantityString(R.plurals.core_days, 0, 0));
        return android.text.TextUtils.join(", ", parts);
    }

    private static Calendar addMonths(Calendar start, int months) {
        Calendar date = (Calendar) start.clone();
        date.add(Calendar.MONTH, months);
        return date;
    }

    /**
     * The traditional gift of that anniversary year, or a general line for years without one.
     */
    public static String getAnniversaryGiftText(Context context, int years) {
        int[] giftYears = context.getResources().getIntArray(R.array.core_gift_years);
        String[] gifts = context.getResources().getStringArray(R.array.core_gift_names);
        for (int i = 0; i < giftYears.length; i++) {
            if (giftYears[i] == years) return context.getString(R.string.core_gift_text, years, gifts[i]);
        }
        return context.getString(R.string.core_gift_any, years);
    }

    /**
     * The next "dd/MM/yyyy" date of a yearly "dd/MM" day, today included. 29/02 falls on 28/02 in
     * common years.
     */
    public static String getSpecialDate(String day) {
        Calendar today = today();
        String[] parts = day.split("/");
        int dayOfMonth = Integer.parseInt(parts[0].trim());
        int month = Integer.parseInt(parts[1].trim()) - 1;
        Calendar date = dayInYear(today.get(Calendar.YEAR), month, dayOfMonth);
        if (date.before(today)) date = dayInYear(today.get(Calendar.YEAR) + 1, month, dayOfMonth);
        return dateFormat().format(date.getTime());
    }

    private static Calendar dayInYear(int year, int month, int dayOfMonth) {
        Calendar date = today();
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return date;
    }

    /**
     * Days from today to a "dd/MM/yyyy" date (0 today, negative once past, 0 for no date).
     */
    public static long getDaysLeft(String date) {
        Calendar target = parseDate(date);
        return target == null ? 0 : daysBetween(today(), target);
    }
}
