/*
 * Calls the static CRUD helpers backed by the Room database and checks bookmark lists and when the
 * rating prompt shows. The rating test moves the stored first-launch time back by saving an edited
 * settings row through the DAO. It then builds RatingDialog instances, whose isShowing right after
 * construction tells whether the prompt came up.
 */
package com.torvovan.lovetest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.RatingBar;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.data.AppDatabase;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.data.entities.SettingsEntity;
import com.torvovan.lovetest.rating.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bookmarks in the Room tables behind CRUD, and the rating prompt kept in its settings row.
 */
@RunWith(RobolectricTestRunner.class)
public class CrudTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookmarks() {
        // No bookmarks reads back as an empty string.
        assertEquals("", CRUD.getBookmarkedArticles(context));
        CRUD.addBookmark(context, 7, "Seven");
        CRUD.addBookmark(context, 3, "Three");
        // Bookmarking 7 a second time still leaves one entry for it.
        CRUD.addBookmark(context, 7, "Seven again");
        assertTrue(CRUD.isBookmarked(context, 7));
        // The result is comma-separated ids, 3 before 7 even though 7 was added first.
        assertEquals("3,7", CRUD.getBookmarkedArticles(context));

        CRUD.removeBookmark(context, 7);
        assertFalse(CRUD.isBookmarked(context, 7));
        assertEquals("3", CRUD.getBookmarkedArticles(context));
    }

    @Test
    public void ratingWaitsForALaterDayAndIsCompletedByARating() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // first day: the automatic prompt stays away
        assertFalse(new RatingDialog(activity, false).isShowing());

        // a day later it shows; a rating completes it for good
        SettingsEntity settings = CRUD.settings(context);
        // Two days in milliseconds: 2*24*3600 is 172800, and times 1000L gives 172800000 as a
        // long.
        settings.setDateFirstlaunch(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        AppDatabase.getInstance(context).settingsDao().save(settings);
        RatingDialog dialog = new RatingDialog(activity, false);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rating_send).performClick();
        // Sending with zero stars keeps the dialog open.
        assertTrue("no stars: stays open", dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(2);
        dialog.findViewById(R.id.rating_send).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(CRUD.isRatingCompleted(context));

        // After completion the automatic prompt stays away, while passing true shows it anyway.
        assertFalse(new RatingDialog(activity, false).isShowing());
        assertTrue("forced from the menu", new RatingDialog(activity, true).isShowing());
    }
}
