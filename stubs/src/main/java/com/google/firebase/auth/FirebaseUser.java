/*
 * Stand-in for FirebaseUser of com.google.firebase:firebase-auth (not served; see FirebaseAuth).
 * getIdToken hands out "lt." + base64url, without padding, of the UTF-8 JSON
 * {"uid","email","name","provider"} of this account. It is not signed: the local API server
 * decodes the payload and keys its users by uid.
 */
package com.google.firebase.auth;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private final String provider;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String displayName, String provider) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.provider = provider;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /** Always a fresh token, whatever forceRefresh says. */
    @NonNull
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            JSONObject payload = new JSONObject()
                    .put("uid", uid)
                    .put("email", email == null ? "" : email)
                    .put("name", displayName == null ? "" : displayName)
                    .put("provider", provider);
            String encoded = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return Tasks.forResult(new GetTokenResult("lt." + encoded));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    /** Sets the display name kept with the account (the sign-up screen gives the full name). */
    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        displayName = request.getDisplayName();
        auth.updateDisplayName(this, displayName);
        return Tasks.forResult(null);
    }
}
