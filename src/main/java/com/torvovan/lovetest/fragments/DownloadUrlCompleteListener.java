/*
 * Runs when Firebase Storage has looked up the download URL of one uploaded memory image. On
 * success it clears the fragment's selected images, post text and location, and hides the posting
 * progress. It then starts AddMemoryImageTask on the thread pool with the access token, memory ID,
 * file name, URL and language code held by the UploadSuccessListener it shares; a failed lookup
 * does nothing here.
 */
package com.torvovan.lovetest.fragments;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.torvovan.lovetest.api.AddMemoryImageTask;
import com.torvovan.lovetest.api.config.APIWrapper;

import org.greenrobot.eventbus.EventBus;

public class DownloadUrlCompleteListener implements OnCompleteListener<Uri> {
    private final UploadSuccessListener listener;

    public DownloadUrlCompleteListener(UploadSuccessListener uploadSuccessListener) {
        listener = uploadSuccessListener;
    }

    @Override
    public void onComplete(@NonNull Task<Uri> task) {
        // A failed task is handled by the failure listener
        if (!task.isSuccessful()) {
            return;
        }
        String downloadURL = task.getResult().toString();
        // Null empties the whole selection, so the first image whose URL arrives clears every
        // selected image.
        listener.fragment.removeSelectedImage(null);
        listener.fragment.getPostBody().setText("");
        listener.fragment.getPostAt().setText("");
        listener.fragment.setPostingState(false);
        new AddMemoryImageTask(EventBus.getDefault(), new APIWrapper())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listener.fragment.getAccessToken(),
                        String.valueOf(listener.index),
                        listener.fileName, downloadURL,
                        listener.languageCode);
    }
}
