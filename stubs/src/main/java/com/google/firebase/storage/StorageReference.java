/*
 * Working replacement for StorageReference of com.google.firebase:firebase-storage (not served;
 * see FirebaseStorage): a path in the storage folder on this machine.
 */
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageReference {

    final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A reference below this one ("a/b.jpg" style paths). */
    @NonNull
    public StorageReference child(@NonNull String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Stores the file or content at uri under this path; runs on the main thread, in order. */
    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        UploadTask task = new UploadTask(this, uri);
        storage.mainHandler.post(task::start);
        return task;
    }

    @NonNull
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("No file is stored at " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    @NonNull
    public Task<Void> delete() {
        File file = file();
        if (!file.isFile() || !file.delete()) {
            return Tasks.forException(new IOException("No file is stored at " + path));
        }
        return Tasks.forResult(null);
    }

    /** Copies the stored file to destinationFile; runs on the main thread, in order. */
    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(file(), destinationFile);
        storage.mainHandler.post(task::start);
        return task;
    }

    File file() {
        return new File(storage.root, path);
    }
}
