package com.torvovan.lovetest.utils;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Records usage events in the local log (tag "EventTracker"); no analytics service is used.
 */
public class EventTracker {

    public static final String TAG = "EventTracker";

    // parameter keys
    public static final String LOCALE = "locale";
    public static final String TEST_TYPE = "test_type";
    public static final String PERCENT = "percent";
    public static final String GAME_STATE = "game_state";

    // event names and test types
    public static final String LOVETEST = "lovetest";
    public static final String QUIZ = "quiz";
    public static final String ZODIAC = "zodiac";

    public enum EVENT_TYPE {
        GAME_START,
        GAME_FORFEIT,
        GAME_COMPLETED,
        GAME_ROUND
    }

    public static void track(Activity activity, String eventName, Map<String, String> params) {
        Log.i(TAG, activity.getClass().getSimpleName() + " " + eventName + " " + params);
    }
}
