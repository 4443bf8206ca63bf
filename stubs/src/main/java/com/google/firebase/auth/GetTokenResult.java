/*
 * Stand-in for GetTokenResult of com.google.firebase:firebase-auth (not served; see FirebaseUser
 * for the token format).
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    @Nullable
    public String getToken() {
        return token;
    }
}
