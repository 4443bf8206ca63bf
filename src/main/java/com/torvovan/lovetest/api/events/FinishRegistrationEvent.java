package com.torvovan.lovetest.api.events;

import java.util.HashMap;

/**
 * Sent by login when the account still has to be completed: keys "fullname" and "token".
 */
public class FinishRegistrationEvent {

    public HashMap<String, String> data;

    public FinishRegistrationEvent(HashMap<String, String> data) {
        this.data = data;
    }

    public HashMap<String, String> getData() {
        return data;
    }
}
