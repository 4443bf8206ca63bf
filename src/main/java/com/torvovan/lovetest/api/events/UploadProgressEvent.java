package com.torvovan.lovetest.api.events;

/**
 * Posted while a memory image is uploading.
 */
public class UploadProgressEvent {

    public UploadProgressEvent() {
    }
}
