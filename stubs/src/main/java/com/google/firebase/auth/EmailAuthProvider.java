/*
 * Stand-in for EmailAuthProvider of com.google.firebase:firebase-auth (not served): only the
 * provider id of email accounts, which FirebaseAuth gives every account it creates.
 */
package com.google.firebase.auth;

public class EmailAuthProvider {

    public static final String PROVIDER_ID = "password";

    private EmailAuthProvider() {
    }
}
