/*
 * Backs the love test history: a SQLiteOpenHelper creates one table in history.db on first open.
 * query, insert, update and delete each validate the URI, then run the matching SQLiteDatabase
 * call. Writes notify observers of the URI, and query registers its cursor for those
 * notifications, so loaded cursors learn of later changes. Any URI other than the exact
 * CONTENT_URI throws IllegalArgumentException.
 */
package com.torvovan.lovetest.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.torvovan.lovetest.data.LoveContract.HistoryEntry;

/**
 * Serves LoveContract.HistoryEntry.CONTENT_URI from an SQLite table.
 */
public class LoveProvider extends ContentProvider {

    private HistoryDbHelper dbHelper;

    static class HistoryDbHelper extends SQLiteOpenHelper {

        HistoryDbHelper(Context context) {
            // Version 1 of history.db. Raising it would call onUpgrade, which leaves the existing
            // table untouched.
            super(context, "history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every data column is NOT NULL, so an insert missing a name or the score fails, and
            // insert then returns null.
            db.execSQL("CREATE TABLE " + HistoryEntry.TABLE_NAME + " ("
                    + HistoryEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + HistoryEntry.COLUMN_HISTORY_INPUT_1 + " TEXT NOT NULL, "
                    + HistoryEntry.COLUMN_HISTORY_INPUT_2 + " TEXT NOT NULL, "
                    + HistoryEntry.COLUMN_HISTORY_POURCENTAGE + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here. The database file is opened lazily on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new HistoryDbHelper(getContext());
        return true;
    }

    /**
     * Uses exact equality, so a row URI such as CONTENT_URI/5, including one returned by insert,
     * is rejected.
     */
    private static void check(Uri uri) {
        if (!HistoryEntry.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        Cursor cursor = dbHelper.getReadableDatabase().query(HistoryEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI, so notifyChange from a later write reaches anyone observing
        // it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        check(uri);
        // Returns a directory MIME type, because the provider serves the table only as a whole.
        return "vnd.android.cursor.dir/" + LoveContract.CONTENT_AUTHORITY + "." + HistoryEntry.TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        long id = dbHelper.getWritableDatabase().insert(HistoryEntry.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 when the row is rejected. In that case no change
        // notification is sent.
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        // A null selection deletes every row. Observers are notified even when zero rows matched.
        int rows = dbHelper.getWritableDatabase().delete(HistoryEntry.TABLE_NAME, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        // Returns the number of rows changed. As with delete, notification happens regardless of
        // the count.
        int rows = dbHelper.getWritableDatabase().update(HistoryEntry.TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }
}
