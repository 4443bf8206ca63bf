/*
 * getUid reads "uid" with optString, so it gives null when no session object was passed and an
 * empty string when the key is missing.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of new-session.php. The object holds the session "uid".
 */
public class NewSessionEvent {

    public boolean success;
    public JSONObject session;

    public NewSessionEvent(boolean success, JSONObject session) {
        this.success = success;
        this.session = session;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUid() {
        return session != null ? session.optString("uid") : null;
    }
}
