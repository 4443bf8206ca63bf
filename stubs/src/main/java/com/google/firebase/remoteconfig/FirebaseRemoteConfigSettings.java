/*
 * Stand-in for FirebaseRemoteConfigSettings of com.google.firebase:firebase-config (old API; see
 * FirebaseRemoteConfig). With no config server there is nothing to tune: the developer-mode flag
 * is accepted and has no effect.
 */
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        @NonNull
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        @NonNull
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
