/*
 * Pairs a success flag and message with the local file; the constructor stores all three
 * unchecked, so whether file is set depends entirely on the sender.
 */
package com.torvovan.lovetest.api.events;

import java.io.File;

/**
 * Result of downloading a memory image to a local file.
 */
public class FileDownloadedEvent {

    public boolean success;
    public String message;
    public File file;

    public FileDownloadedEvent(boolean success, String message, File file) {
        this.success = success;
        this.message = message;
        this.file = file;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public File getFile() {
        return file;
    }
}
