/*
 * Stand-in for AuthResult of com.google.firebase:firebase-auth (not served; see FirebaseAuth):
 * the result of a sign-up or sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
