/*
 * Renders the anniversary home-screen widget. For each placed instance it builds a RemoteViews
 * from the anniversary layout and makes the whole container open the main activity. When a User
 * can be loaded, it also fills in the two partner pictures, the relationship start date and a line
 * about the next anniversary. onReceive sends every broadcast this provider gets into onUpdate
 * over all of its widget ids, so any broadcast redraws every instance. The two shared date formats
 * read the stored start date and write it back for display.
 */
package com.torvovan.lovetest;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.torvovan.lovetest.activities.V3_MainActivity;
import com.torvovan.lovetest.model.AnniversaryModel;
import com.torvovan.lovetest.model.User;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class AppWidgetAnniversary extends AppWidgetProvider {

    /**
     * Reads the stored start date as two-digit day, month and four-digit year separated by
     * slashes; any other shape makes parse throw ParseException and the start-date view keeps its
     * layout content.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * No locale is given, so the full month name is spelled in the device's default language.
     */
    public SimpleDateFormat longDateFormat = new SimpleDateFormat("dd MMMM yyyy");

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still handles the standard widget broadcasts first, then the widget is
        // redrawn again whatever the intent's action.
        super.onReceive(context, intent);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context.getPackageName(), AppWidgetAnniversary.class.getName());
        // Ids are asked from the manager rather than read from the intent, so broadcasts without
        // widget extras still refresh every instance; an empty array means no widget is placed and
        // onUpdate does nothing.
        int[] ids = mgr.getAppWidgetIds(cn);
        onUpdate(context, mgr, ids);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Loaded once per pass and shared by every widget id; null leaves each widget with only
        // the raw layout and its click target.
        User user = User.getInstance(context);

        for (int i = 0; i < appWidgetIds.length; i++) {

            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, V3_MainActivity.class);
            // Request code 0 and the same intent for every widget give one shared PendingIntent,
            // which FLAG_UPDATE_CURRENT refreshes in place rather than creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // Get the layout for the App Widget and attach an on-click listener
            // to the container
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.v3_widget_anniversary);


            views.setOnClickPendingIntent(R.id.container, pendingIntent);

            if (user != null) {

                // Pictures come from user_1.png and user_2.png in the app-specific "lovetest"
                // folder; a missing or unreadable file makes decodeFile return null, and that null
                // is what gets passed to the view.
                views.setImageViewBitmap(R.id.lover_1_icon, BitmapFactory.decodeFile(new File(context.getExternalFilesDir("lovetest"), "user_1.png").getAbsolutePath()));
                views.setImageViewBitmap(R.id.lover_2_icon, BitmapFactory.decodeFile(new File(context.getExternalFilesDir("lovetest"), "user_2.png").getAbsolutePath()));

                // Both text lines need a non-null, non-empty start date; without one those views
                // keep their layout content.
                if (user.getTogethersince() != null && !user.getTogethersince().isEmpty()) {

                    // Built from the raw stored string, so it does not depend on the parse below
                    // succeeding; element 0 is taken as the next anniversary.
                    ArrayList<AnniversaryModel> anniversaries = Utils.getAnniversaries(user.getTogethersince());

                    try {
                        Date date = dateFormat.parse(user.getTogethersince());
                        Objects.requireNonNull(date);
                        views.setTextViewText(R.id.love_start_date, longDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A daysLeft of 0 picks the today message; otherwise the count becomes the
                    // format argument, e.g. 42 days left fills the next-anniversary string with
                    // 42. This line runs even when the date parse above failed.
                    views.setTextViewText(R.id.love_text, anniversaries.get(0).getDaysLeft() == 0 ? context.getString(R.string.today_anniversary_text) : context.getString(R.string.next_anniversary_text, anniversaries.get(0).getDaysLeft()));
                }
            }

            // Each id gets its own RemoteViews built from scratch, so nothing carries over between
            // widgets or between update passes.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }
}
