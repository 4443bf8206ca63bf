/*
 * Stand-in for FirebaseDynamicLinks of com.google.firebase:firebase-dynamic-links (the served
 * 18.0.0 needs the real Firebase runtime and its link service, neither reachable here). Links are
 * built locally from their parameters; see DynamicLink.Builder.
 */
package com.google.firebase.dynamiclinks;

import androidx.annotation.NonNull;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    @NonNull
    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
