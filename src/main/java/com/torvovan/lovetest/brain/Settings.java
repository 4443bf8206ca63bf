/*
 * Reads and writes four app options in the private "SETTINGS" preferences file, with each setter
 * writing synchronously through commit.
 */
package com.torvovan.lovetest.brain;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    public static final String PREFERENCES = "SETTINGS";
    public static final String ACTIVATED = "activated";
    public static final String NOTIF = "notif";
    public static final String NOTIFMSG = "notification_message";
    public static final String SIMPLETEST = "simple_test";

    SharedPreferences preferences;

    public Settings(Context context) {
        // Every instance opens the same file, so a value written through one is read by the
        // others.
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void activated(boolean value) {
        // commit writes to disk before returning; its success result is ignored.
        preferences.edit().putBoolean(ACTIVATED, value).commit();
    }

    public boolean isActivated() {
        return preferences.getBoolean(ACTIVATED, false);
    }

    public void setNotif(boolean value) {
        preferences.edit().putBoolean(NOTIF, value).commit();
    }

    public boolean getNotif() {
        // Defaults to true until first set, while the other two flags default to false.
        return preferences.getBoolean(NOTIF, true);
    }

    public void setSimpleTest(boolean value) {
        preferences.edit().putBoolean(SIMPLETEST, value).commit();
    }

    public boolean getSimpleTest() {
        return preferences.getBoolean(SIMPLETEST, false);
    }

    public void setNotifMsg(String message) {
        preferences.edit().putString(NOTIFMSG, message).commit();
    }

    public String getNotifMsg() {
        // Returns an empty string until a message has been stored.
        return preferences.getString(NOTIFMSG, "");
    }
}
