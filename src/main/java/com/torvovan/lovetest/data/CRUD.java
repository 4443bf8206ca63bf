package com.torvovan.lovetest.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torvovan.lovetest.data.entities.BookmarkedArticleEntity;
import com.torvovan.lovetest.data.entities.NotificationEntity;
import com.torvovan.lovetest.data.entities.SettingsEntity;
import com.torvovan.lovetest.model.NotificationModel;
import com.torvovan.lovetest.model.SignModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the local Room tables: sign compatibilities, bookmarks, notifications and the
 * rating state; and to the love test history (LoveContract, through LoveProvider).
 */
public class CRUD {

    public static AppDatabase db(Context context) {
        return AppDatabase.getInstance(context);
    }

    // ---- signs ----

    /**
     * Stores the compatibilities of each sign from signs.php (ids are sign indexes).
     */
    public static void saveSigns(Context context, List<SignModel> signs) {
        for (SignModel sign : signs) {
            db(context).signDao().save(Long.parseLong(sign.getId()), sign.getCompatibilities());
        }
    }

    /**
     * The compatible sign indexes of a sign, null when not stored. A null sign asks whether any
     * sign is stored at all.
     */
    public static String[] getCompatibilities(Context context, Integer sign) {
        String compatibilities = sign == null
                ? db(context).signDao().anyCompatibilities()
                : db(context).signDao().compatibilities(sign);
        if (compatibilities == null || compatibilities.isEmpty()) return null;
        return compatibilities.split(",");
    }

    // ---- bookmarks ----

    public static void addBookmark(Context context, int id, String title) {
        db(context).bookmarkDao().insert(new BookmarkedArticleEntity(id, title));
    }

    public static void removeBookmark(Context context, int id) {
        db(context).bookmarkDao().delete(id);
    }

    public static boolean isBookmarked(Context context, int id) {
        return db(context).bookmarkDao().count(id) > 0;
    }

    /**
     * The bookmarked article ids as "3,7,12" (empty when none).
     */
    public static String getBookmarkedArticles(Context context) {
        return TextUtils.join(",", db(context).bookmarkDao().ids());
    }

    // ---- notifications ----

    /**
     * Newest first; type "feed", "horoscope", "web" or null for all.
     */
    public static ArrayList<NotificationModel> getNotifications(Context context, String type) {
        ArrayList<NotificationModel> notifications = new ArrayList<>();
        for (NotificationEntity entity : db(context).notificationDao().list(type)) {
            notifications.add(new NotificationModel(entity.id, entity.title, entity.content, entity.type,
                    entity.image == null ? "" : entity.image, entity.link,
                    entity.read != null && entity.read == 1, entity.createdAt));
        }
        return notifications;
    }

    public static void readNotification(Context context, long id) {
        db(context).notificationDao().markRead(id);
    }

    public static void clearAllNotifications(Context context) {
        db(context).notificationDao().clear();
    }

    /**
     * Unread notifications.
     */
    public static int countNotifications(Context context) {
        return db(context).notificationDao().countUnread();
    }

    // ---- settings ----

    public static SettingsEntity settings(Context context) {
        SettingsEntity settings = db(context).settingsDao().get();
        return settings != null ? settings : new SettingsEntity(1, 0, null, null);
    }

    public static boolean isRatingCompleted(Context context) {
        Integer completed = settings(context).getRatingCompleted();
        return completed != null && completed == 1;
    }

    public static void setRatingCompleted(Context context) {
        SettingsEntity settings = settings(context);
        settings.setRatingCompleted(1);
        db(context).settingsDao().save(settings);
    }

    /**
     * When the app was first asked for this (ms); the first call stores the current time.
     */
    public static long getFirstLaunch(Context context) {
        SettingsEntity settings = settings(context);
        if (settings.getDateFirstlaunch() == null) {
            settings.setDateFirstlaunch(System.currentTimeMillis());
            db(context).settingsDao().save(settings);
        }
        return settings.getDateFirstlaunch();
    }

    // ---- love test history ----

    /**
     * Newest first.
     */
    public static List<Love> getLoves(Context context) {
        List<Love> loves = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(LoveContract.HistoryEntry.CONTENT_URI, null, null, null,
                LoveContract.HistoryEntry._ID + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                loves.add(new Love(cursor.getString(cursor.getColumnIndexOrThrow(LoveContract.HistoryEntry.COLUMN_HISTORY_INPUT_1)),
                        cursor.getString(cursor.getColumnIndexOrThrow(LoveContract.HistoryEntry.COLUMN_HISTORY_INPUT_2)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(LoveContract.HistoryEntry.COLUMN_HISTORY_POURCENTAGE))));
            }
        }
        return loves;
    }
}
