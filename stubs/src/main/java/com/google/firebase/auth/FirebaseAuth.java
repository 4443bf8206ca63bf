/*
 * Stand-in for com.google.firebase:firebase-auth (not served; real sign-in needs Google's servers).
 * Email accounts (email, salted password hash, display name, provider, 28-character uid) are kept
 * on this machine, in the SharedPreferences "firebase_auth_stub" of the context given to
 * FirebaseApp.initializeApp. Sign-up, sign-in and sign-out work and call the auth-state listeners
 * on the main thread (also once when a listener is added). Failures (email taken, no account,
 * wrong password) complete the Task with an Exception whose message a screen can show; the app's
 * own forms check the email's form and the password's length first. ID tokens are described in
 * FirebaseUser.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the stored accounts once, when an instance is made, and then answers every call from the
 * in-memory map. After each change (sign-up, sign-in, sign-out or a new display name) it writes
 * the whole map and the current uid back. Sign-in and sign-out reach the auth-state listeners
 * through a post to the main thread, so the listeners run after the call has returned. Unlike
 * Firebase, whose Tasks complete after a round trip to the server, every Task here is already
 * complete when it is returned.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    static final String PREFS = "firebase_auth_stub";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_CURRENT = "current_uid";
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final SharedPreferences prefs;
    /** Accounts by lower-case email; each holds uid, email, name, provider, salt, hash. */
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        this.prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        load();
    }

    /** The instance of the default FirebaseApp; a new app (new process or test) gets a new one. */
    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    @NonNull
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        // Unlike Firebase, which fails with a FirebaseAuthException subclass and also rejects a
        // malformed email or a password under six characters, this checks only for a taken email
        // and fails with a plain Exception.
        if (accounts.containsKey(key(email))) {
            return Tasks.forException(new Exception("An account already exists for this email address."));
        }
        try {
            String salt = randomString(16);
            JSONObject account = new JSONObject()
                    .put("uid", randomString(28))
                    .put("email", email.trim())
                    .put("name", "")
                    .put("provider", EmailAuthProvider.PROVIDER_ID)
                    .put("salt", salt)
                    .put("hash", hash(salt, password));
            accounts.put(key(email), account);
            return signedIn(account);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    @NonNull
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        JSONObject account = accounts.get(key(email));
        // Firebase reports a missing account or a wrong password as a FirebaseAuthException
        // subclass. Here both give a plain Exception that carries only a message.
        if (account == null) {
            return Tasks.forException(new Exception("There is no account for this email address."));
        }
        if (!hash(account.optString("salt"), password).equals(account.optString("hash"))) {
            return Tasks.forException(new Exception("The password is wrong."));
        }
        return signedIn(account);
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
            save();
        }
        notifyListeners();
    }

    /** Called by FirebaseUser.updateProfile: keeps the new display name with the account. */
    synchronized void updateDisplayName(FirebaseUser user, String name) {
        for (JSONObject account : accounts.values()) {
            if (account.optString("uid").equals(user.getUid())) {
                try {
                    account.put("name", name == null ? "" : name);
                } catch (JSONException ignored) {
                    // put with a String value does not throw
                }
            }
        }
        save();
    }

    private Task<AuthResult> signedIn(JSONObject account) {
        currentUser = toUser(account);
        save();
        notifyListeners();
        final FirebaseUser user = currentUser;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private void notifyListeners() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : listeners) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private FirebaseUser toUser(JSONObject account) {
        String name = account.optString("name");
        return new FirebaseUser(this, account.optString("uid"), account.optString("email"),
                name.isEmpty() ? null : name, account.optString("provider"));
    }

    private void load() {
        try {
            JSONObject stored = new JSONObject(prefs.getString(KEY_ACCOUNTS, "{}"));
            String current = prefs.getString(KEY_CURRENT, "");
            for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                JSONObject account = stored.getJSONObject(keys.next());
                accounts.put(key(account.getString("email")), account);
                if (account.getString("uid").equals(current)) {
                    currentUser = toUser(account);
                }
            }
        } catch (JSONException e) {
            accounts.clear();
        }
    }

    private void save() {
        prefs.edit()
                .putString(KEY_ACCOUNTS, new JSONObject(accounts).toString())
                .putString(KEY_CURRENT, currentUser == null ? "" : currentUser.getUid())
                .apply();
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
