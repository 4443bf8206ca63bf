/*
 * Stand-in for GetTokenResult of com.google.firebase:firebase-auth (not served; see FirebaseUser
 * for the token format).
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class GetTokenResult {

    private final String token;
    // Seconds since the epoch; an ID token is good for one hour from when it is handed out.
    private final long expirationTimestamp = System.currentTimeMillis() / 1000 + 3600;

    GetTokenResult(String token) {
        this.token = token;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }
}
