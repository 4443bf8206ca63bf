/*
 * Working replacement for UploadTask of com.google.firebase:firebase-storage (not served; see
 * FirebaseStorage): reads the file or content at the given Uri, writes it under the reference's
 * path in chunks with a progress callback after each, then succeeds. A source that cannot be read
 * fails the task.
 */
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the content at a Uri into the reference's file in the local storage folder, on the main
 * thread, where Firebase uploads it to Cloud Storage in the background.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private static final int CHUNK = 64 * 1024;

    private final StorageReference reference;
    private final Uri source;

    UploadTask(StorageReference reference, Uri source) {
        this.reference = reference;
        this.source = source;
    }

    @Override
    void start() {
        File target = reference.file();
        try {
            byte[] data = read();
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                int written = 0;
                do {
                    int n = Math.min(CHUNK, data.length - written);
                    out.write(data, written, n);
                    written += n;
                    // Progress counts bytes written to the local file in 64 KiB steps, not bytes
                    // sent to a server; an empty source still reports one 0-of-0 snapshot.
                    progress(new TaskSnapshot(reference, written, data.length));
                } while (written < data.length);
            }
            succeed(new TaskSnapshot(reference, data.length, data.length));
        } catch (IOException | SecurityException e) {
            fail(e);
        }
    }

    private byte[] read() throws IOException {
        InputStream in = reference.storage.getContext().getContentResolver().openInputStream(source);
        if (in == null) {
            throw new FileNotFoundException("Cannot read " + source);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    public static class TaskSnapshot {

        private final StorageReference storage;
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(StorageReference storage, long bytesTransferred, long totalByteCount) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        /** The reference the file was stored under. */
        @NonNull
        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
