package com.torvovan.lovetest.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.RatingBar;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.data.AppDatabase;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.data.entities.NotificationEntity;
import com.torvovan.lovetest.data.entities.SettingsEntity;
import com.torvovan.lovetest.model.NotificationModel;
import com.torvovan.lovetest.model.SignModel;
import com.torvovan.lovetest.rating.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Round trips through the Room tables behind CRUD.
 */
@RunWith(RobolectricTestRunner.class)
public class CrudTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookmarks() {
        assertEquals("", CRUD.getBookmarkedArticles(context));
        CRUD.addBookmark(context, 7, "Seven");
        CRUD.addBookmark(context, 3, "Three");
        CRUD.addBookmark(context, 7, "Seven again");
        assertTrue(CRUD.isBookmarked(context, 7));
        assertEquals("3,7", CRUD.getBookmarkedArticles(context));

        CRUD.removeBookmark(context, 7);
        assertFalse(CRUD.isBookmarked(context, 7));
        assertEquals("3", CRUD.getBookmarkedArticles(context));
    }

    @Test
    public void notificationsReadCountClear() {
        AppDatabase db = AppDatabase.getInstance(context);
        db.notificationDao().insert(new NotificationEntity(0, "Daily", "2024-05-01", "horoscope", null, null, 0, "2024-05-01 08:00:00"));
        long feed = db.notificationDao().insert(new NotificationEntity(0, "News", "12", "feed", "file:///a.png", null, null, "2024-05-02 08:00:00"));
        db.notificationDao().insert(new NotificationEntity(0, "Seen", "x", "web", "", "https://example.org", 1, "2024-05-03 08:00:00"));

        List<NotificationModel> all = CRUD.getNotifications(context, null);
        assertEquals(Arrays.asList("Seen", "News", "Daily"), Arrays.asList(all.get(0).getTitle(), all.get(1).getTitle(), all.get(2).getTitle()));
        assertEquals("", all.get(2).getImage());
        assertEquals(1, CRUD.getNotifications(context, "feed").size());
        assertEquals(2, CRUD.countNotifications(context));

        CRUD.readNotification(context, feed);
        assertEquals(1, CRUD.countNotifications(context));
        assertTrue(CRUD.getNotifications(context, "feed").get(0).isRead());

        CRUD.clearAllNotifications(context);
        assertEquals(0, CRUD.countNotifications(context));
        assertTrue(CRUD.getNotifications(context, null).isEmpty());
    }

    @Test
    public void compatibilitiesKeyedBySignIndex() {
        assertNull(CRUD.getCompatibilities(context, null));
        SignModel aquarius = new SignModel("0", "Aquarius");
        aquarius.addCompatibility("2");
        aquarius.addCompatibility("8");
        SignModel pisces = new SignModel("1", "Pisces", "5,9");
        CRUD.saveSigns(context, Arrays.asList(aquarius, pisces));

        assertArrayEquals(new String[]{"2", "8"}, CRUD.getCompatibilities(context, 0));
        assertArrayEquals(new String[]{"5", "9"}, CRUD.getCompatibilities(context, 1));
        assertNull(CRUD.getCompatibilities(context, 4));
        assertTrue(CRUD.getCompatibilities(context, null) != null);
    }

    @Test
    public void ratingWaitsForALaterDayAndIsCompletedByARating() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // first day: the automatic prompt stays away
        assertFalse(new RatingDialog(activity, false).isShowing());

        // a day later it shows; a rating completes it for good
        SettingsEntity settings = CRUD.settings(context);
        settings.setDateFirstlaunch(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        AppDatabase.getInstance(context).settingsDao().save(settings);
        RatingDialog dialog = new RatingDialog(activity, false);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rating_send).performClick();
        assertTrue("no stars: stays open", dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(2);
        dialog.findViewById(R.id.rating_send).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(CRUD.isRatingCompleted(context));

        assertFalse(new RatingDialog(activity, false).isShowing());
        assertTrue("forced from the menu", new RatingDialog(activity, true).isShowing());
    }
}
