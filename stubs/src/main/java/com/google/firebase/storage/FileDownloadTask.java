/*
 * Working replacement for FileDownloadTask of com.google.firebase:firebase-storage (not served;
 * see FirebaseStorage): copies a stored file to a local file. A missing stored file, or a
 * destination that cannot be written, fails the task.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private final File stored;
    private final File destination;

    FileDownloadTask(File stored, File destination) {
        this.stored = stored;
        this.destination = destination;
    }

    @Override
    void start() {
        if (!stored.isFile()) {
            fail(new FileNotFoundException("No file is stored at " + stored.getName()));
            return;
        }
        try (InputStream in = new FileInputStream(stored); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            fail(e);
            return;
        }
        succeed(new TaskSnapshot());
    }

    /** The result of a finished download (its callers read nothing from it). */
    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
