/*
 * Stand-in for UserProfileChangeRequest of com.google.firebase:firebase-auth (not served; see
 * FirebaseAuth): carries the display name that FirebaseUser.updateProfile keeps.
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class UserProfileChangeRequest {

    private final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    @Nullable
    String getDisplayName() {
        return displayName;
    }

    public static class Builder {

        private String displayName;

        public Builder setDisplayName(@Nullable String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
