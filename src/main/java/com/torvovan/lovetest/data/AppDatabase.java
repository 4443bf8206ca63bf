/*
 * Declares the Room database over five entity tables and offers four DAO accessors on one shared
 * instance. getInstance builds the instance lazily and keys it to the application context, so
 * every DAO call from CRUD goes through the same open database. Schema version 1 and no exported
 * schema mean no migrations are defined.
 */
package com.torvovan.lovetest.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.torvovan.lovetest.data.entities.BookmarkedArticleEntity;
import com.torvovan.lovetest.data.entities.CategoryEntity;
import com.torvovan.lovetest.data.entities.NotificationEntity;
import com.torvovan.lovetest.data.entities.SettingsEntity;
import com.torvovan.lovetest.data.entities.SignEntity;

/**
 * The app's local tables. Callers read and write synchronously (CRUD), so queries run on the
 * calling thread.
 */
@Database(entities = {BookmarkedArticleEntity.class, CategoryEntity.class, NotificationEntity.class,
        SettingsEntity.class, SignEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final String NAME = "lovetest.db";

    // The cached database and the application context it was built for. Both are read and written
    // only inside the static synchronized getInstance.
    private static AppDatabase instance;
    private static Context instanceContext;

    public abstract BookmarkDao bookmarkDao();

    public abstract NotificationDao notificationDao();

    public abstract SettingsDao settingsDao();

    public abstract SignDao signDao();

    /**
     * One database per application object.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilds when nothing is cached or the application context differs from the cached one.
        // The old database is closed first, so it does not stay open beside the new one on the
        // same file.
        if (instance == null || instanceContext != app) {
            if (instance != null) instance.close();
            // Without allowMainThreadQueries Room throws when a query runs on the main thread;
            // with it, CRUD's synchronous calls work from UI code.
            instance = Room.databaseBuilder(app, AppDatabase.class, NAME)
                    .allowMainThreadQueries()
                    .build();
            instanceContext = app;
        }
        return instance;
    }
}
