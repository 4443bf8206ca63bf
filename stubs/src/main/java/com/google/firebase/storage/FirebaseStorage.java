/*
 * Working replacement for com.google.firebase:firebase-storage (not served; the cloud bucket is
 * not reachable). Files are kept on this machine under <filesDir>/firebase-storage/<path> of the
 * application given to FirebaseApp.initializeApp. Download URLs are file:// URIs of those files
 * (Glide loads them), and getReferenceFromUrl resolves such a URL back to its reference.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final FirebaseApp app;
    final File root;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        this.root = new File(app.getApplicationContext().getFilesDir(), "firebase-storage");
    }

    /** The storage of the default FirebaseApp; throws IllegalStateException before it exists. */
    @NonNull
    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Resolves a download URL made by StorageReference.getDownloadUrl. */
    @NonNull
    public StorageReference getReferenceFromUrl(@NonNull String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            try {
                String rootPath = root.getCanonicalPath() + File.separator;
                String path = new File(uri.getPath()).getCanonicalPath();
                if (path.startsWith(rootPath)) {
                    return new StorageReference(this, path.substring(rootPath.length()).replace(File.separatorChar, '/'));
                }
            } catch (IOException ignored) {
                // not a path of this storage: rejected below
            }
        }
        throw new IllegalArgumentException("Not a URL of this storage: " + fullUrl);
    }

    android.content.Context getContext() {
        return app.getApplicationContext();
    }
}
