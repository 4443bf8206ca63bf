/*
 * Stand-in for GoogleAuthProvider of com.google.firebase:firebase-auth (not served): only the
 * provider id that profiles compare with.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }
}
