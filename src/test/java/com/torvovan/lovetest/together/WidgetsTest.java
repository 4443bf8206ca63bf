/*
 * Checks both home-screen widgets under Robolectric's widget manager, using TogetherTest's helpers
 * to store a signed-in couple's start date. The test creates one widget of each kind, reads the
 * day count, then changes the stored date and opens the together screen, which sends the widget
 * update as it starts. It then checks that every update broadcast names this package, that both
 * widgets show the names, the new count and the new start date, and that tapping the counter
 * starts the main screen.
 */
package com.torvovan.lovetest.together;

import static com.torvovan.lovetest.together.TogetherTest.TODAY;
import static com.torvovan.lovetest.together.TogetherTest.since;
import static com.torvovan.lovetest.together.TogetherTest.text;
import static com.torvovan.lovetest.together.TogetherTest.together;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.torvovan.lovetest.AppWidgetAnniversary;
import com.torvovan.lovetest.AppWidgetTogether;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.V3_MainActivity;
import com.torvovan.lovetest.activities.V3_TogetherActivity;
import com.torvovan.lovetest.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The two home-screen widgets: what they show for the stored date, the app's update, the tap. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Used for the widget manager and for the broadcast and started-activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetsShowTheStoredDateAndOpenTheApp() {
        User user = together("widget@example.com", TODAY.minusDays(30));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int togetherId = widgets.createWidget(AppWidgetTogether.class, R.layout.v3_widget_together);
        int anniversaryId = widgets.createWidget(AppWidgetAnniversary.class, R.layout.v3_widget_anniversary);
        // The start date is 30 days back, so the counter shows 30.
        assertEquals("30", text(widgets.getViewFor(togetherId), R.id.love_count));

        // the app changes the date: opening the together screen broadcasts the widget update
        LocalDate since = TODAY.minusYears(1).minusDays(2);
        since(user, since);
        // Setup alone is enough because the update goes out while the screen starts; the try block
        // then closes the controller.
        try (ActivityController<V3_TogetherActivity> screen = Robolectric.buildActivity(V3_TogetherActivity.class).setup()) {
            TestSupport.idleFor(50);
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // addressed to this app: on API 26+ an implicit broadcast doesn't reach manifest receivers
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) assertEquals(app.getPackageName(), sent.getPackage());
        }
        View counter = widgets.getViewFor(togetherId);
        assertEquals("Ann", text(counter, R.id.love_1_name));
        assertEquals("Sam", text(counter, R.id.love_2_name));
        // One year and two days back is at least 367 days, or 368 when a leap day falls in
        // between.
        assertTrue(Integer.parseInt(text(counter, R.id.love_count)) >= 367);
        View anniversary = widgets.getViewFor(anniversaryId);
        // The anniversary widget writes the date as the day, the full month name and the year.
        assertEquals(since.format(DateTimeFormatter.ofPattern("dd MMMM yyyy")), text(anniversary, R.id.love_start_date));
        assertTrue(text(anniversary, R.id.love_text).startsWith("Next anniversary in "));

        // container is the counter widget's tap target, and tapping it must start V3_MainActivity.
        counter.findViewById(R.id.container).performClick();
        assertEquals(V3_MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
