/*
 * Stand-in for FirebaseRemoteConfig of com.google.firebase:firebase-config, in the old API the
 * V1 MainActivity calls (setDefaults(Map), fetch(long), activateFetched). Not served, and the
 * config server is not reachable: fetch succeeds with no new values, so every getter answers the
 * defaults (kept as text, read back as the type asked for).
 */
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Nothing to configure without a server. */
    public void setConfigSettings(@NonNull FirebaseRemoteConfigSettings settings) {
    }

    /** Replaces the defaults; values are kept as their text. */
    public synchronized void setDefaults(@NonNull Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            if (entry.getValue() != null) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /** No server: succeeds with nothing fetched. */
    @NonNull
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so nothing is activated. */
    public boolean activateFetched() {
        return false;
    }

    @NonNull
    public synchronized String getString(@NonNull String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** 0 when the key is missing or not a whole number. */
    public synchronized long getLong(@NonNull String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** true when the text is "true" (the defaults are Booleans); false otherwise. */
    public synchronized boolean getBoolean(@NonNull String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }
}
