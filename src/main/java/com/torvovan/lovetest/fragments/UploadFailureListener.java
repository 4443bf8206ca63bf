/*
 * Hides the fragment's posting progress when an image's download-URL lookup fails, reaching the
 * fragment through the UploadSuccessListener it was built with.
 */
package com.torvovan.lovetest.fragments;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

public class UploadFailureListener implements OnFailureListener {
    private final UploadSuccessListener listener;

    public UploadFailureListener(UploadSuccessListener uploadSuccessListener) {
        listener = uploadSuccessListener;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        listener.fragment.setPostingState(false);
    }
}
