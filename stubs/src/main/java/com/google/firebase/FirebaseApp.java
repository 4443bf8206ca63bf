/*
 * Stand-in for FirebaseApp of com.google.firebase:firebase-common (the Firebase services behind it
 * are not reachable here). It only keeps the application context that the auth and storage
 * stand-ins work with. A call with another application (a new process, or a new test under
 * Robolectric) replaces the kept one.
 */
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        if (defaultApp == null || defaultApp.applicationContext != applicationContext) {
            defaultApp = new FirebaseApp(applicationContext);
        }
        return defaultApp;
    }

    /** The initialised apps: the default one, or none. */
    public static synchronized List<FirebaseApp> getApps(Context context) {
        return defaultApp == null ? Collections.<FirebaseApp>emptyList() : Collections.singletonList(defaultApp);
    }

    /** The default app; throws IllegalStateException before initializeApp. */
    @NonNull
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized: call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }
}
