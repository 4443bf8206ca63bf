/*
 * Constant names shared by LoveProvider and its readers in CRUD: the authority, the table name,
 * its data columns and the content URI built from them.
 */
package com.torvovan.lovetest.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names of the love test history table and its content URI (served by LoveProvider).
 */
public final class LoveContract {

    public static final String CONTENT_AUTHORITY = "com.torvovan.lovetest.history";

    private LoveContract() {
    }

    /**
     * _ID comes from BaseColumns. LoveProvider makes it the autoincrement key, and CRUD sorts by
     * it to list the newest rows first.
     */
    public static final class HistoryEntry implements BaseColumns {

        public static final String TABLE_NAME = "history";

        public static final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY + "/" + TABLE_NAME);

        public static final String COLUMN_HISTORY_INPUT_1 = "input_1";
        public static final String COLUMN_HISTORY_INPUT_2 = "input_2";
        public static final String COLUMN_HISTORY_POURCENTAGE = "pourcentage";
    }
}
