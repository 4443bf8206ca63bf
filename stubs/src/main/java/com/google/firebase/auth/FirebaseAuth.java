/*
 * Stand-in for com.google.firebase:firebase-auth (not served; real sign-in needs Google's servers).
 * Email accounts (email, salted password hash, display name, provider, 28-character uid) are kept
 * on this machine: in the SharedPreferences "firebase_auth_stub" of the context given to
 * FirebaseApp.initializeApp, or in memory when no app was initialised. Sign-up, sign-in and
 * sign-out work and call the auth-state listeners on the main thread (also once when a listener is
 * added), as the real library does. Failures complete the Task with an Exception whose message a
 * screen can show. ID tokens are described in FirebaseUser.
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
import java.util.regex.Pattern;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    static final String PREFS = "firebase_auth_stub";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_CURRENT = "current_uid";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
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
        this.prefs = app == null ? null : app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        load();
    }

    /** The instance of the default FirebaseApp; a new app (new process or test) gets a new one. */
    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getApps(null).isEmpty() ? null : FirebaseApp.getInstance();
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

    @NonNull
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String problem = checkInput(email, password);
        if (problem == null && !EMAIL.matcher(email.trim()).matches()) {
            problem = "The email address is badly formatted.";
        } else if (problem == null && password.length() < 6) {
            problem = "The password must be at least 6 characters long.";
        } else if (problem == null && accounts.containsKey(key(email))) {
            problem = "An account already exists for this email address.";
        }
        if (problem != null) {
            return Tasks.forException(new Exception(problem));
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
        String problem = checkInput(email, password);
        JSONObject account = problem == null ? accounts.get(key(email)) : null;
        if (problem == null && account == null) {
            problem = "There is no account for this email address.";
        } else if (problem == null && !hash(account.optString("salt"), password).equals(account.optString("hash"))) {
            problem = "The password is wrong.";
        }
        if (problem != null) {
            return Tasks.forException(new Exception(problem));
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
        if (prefs == null) {
            return;
        }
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
        if (prefs == null) {
            return;
        }
        prefs.edit()
                .putString(KEY_ACCOUNTS, new JSONObject(accounts).toString())
                .putString(KEY_CURRENT, currentUser == null ? "" : currentUser.getUid())
                .apply();
    }

    private static String checkInput(String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return "Enter an email address and a password.";
        }
        return null;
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
