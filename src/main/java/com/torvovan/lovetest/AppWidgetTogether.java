/*
 * Renders the "together" widget in the same pattern as the anniversary widget. Each instance gets
 * a fresh RemoteViews that opens the main activity on tap. When a User exists, the widget also
 * shows the user's first name, the partner's name, both partner pictures and a day count since the
 * stored start date. onReceive redraws every instance of this provider on any broadcast by
 * collecting all of its ids and calling onUpdate.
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
import com.torvovan.lovetest.model.User;

import java.io.File;

public class AppWidgetTogether extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Built from this class's name, so only this provider's widgets are collected and the
        // anniversary widget is left alone.
        ComponentName cn = new ComponentName(context.getPackageName(), AppWidgetTogether.class.getName());
        int[] ids = mgr.getAppWidgetIds(cn);
        onUpdate(context, mgr, ids);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // One lookup serves every widget id in this pass; null skips all user-specific content.
        User user = User.getInstance(context);

        for (int i = 0; i < appWidgetIds.length; i++) {

            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, V3_MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // Get the layout for the App Widget and attach an on-click listener
            // to the container
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.v3_widget_together);


            views.setOnClickPendingIntent(R.id.container, pendingIntent);

            if (user != null) {

                // Keeps only the text before the first space, e.g. "first second" shows as
                // "first"; a name with no space is shown whole.
                views.setTextViewText(R.id.love_1_name, user.getFullname().contains(" ") ? user.getFullname().split(" ")[0] : user.getFullname());
                // With no partner set, the second name slot keeps the layout's text.
                if (user.getPartner() != null) views.setTextViewText(R.id.love_2_name, user.getPartner());

                // Same file names and folder as the anniversary widget, so both widgets show the
                // same pair of pictures.
                views.setImageViewBitmap(R.id.lover_1_icon, BitmapFactory.decodeFile(new File(context.getExternalFilesDir("lovetest"), "user_1.png").getAbsolutePath()));
                views.setImageViewBitmap(R.id.lover_2_icon, BitmapFactory.decodeFile(new File(context.getExternalFilesDir("lovetest"), "user_2.png").getAbsolutePath()));
                // The day count text is whatever Utils.getDaysSince returns for the stored start
                // date string as it stands.
                views.setTextViewText(R.id.love_count, Utils.getDaysSince(user.getTogethersince()));
            }

            // Sent per id, so a failure on one widget's views does not stop the loop from building
            // the next one.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }
}
