/*
 * Holds the fragment, memory ID, file name and language code for one image upload and, when the
 * upload succeeds, asks Storage for the file's download URL. The URL result goes to
 * DownloadUrlCompleteListener and a failed lookup to UploadFailureListener, and both read these
 * fields.
 */
package com.torvovan.lovetest.fragments;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.UploadTask;
import com.torvovan.lovetest.R;

public class UploadSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    protected final V3_MemoriesFragment fragment;
    protected final int index;
    protected final String fileName;
    // Read while the upload starts: the fragment may be detached by the time it finishes.
    protected final String languageCode;

    public UploadSuccessListener(V3_MemoriesFragment memoriesFragment, int memoryID, String name) {
        fragment = memoriesFragment;
        index = memoryID;
        fileName = name;
        languageCode = memoriesFragment.getString(R.string.language_code);
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        taskSnapshot.getStorage().getDownloadUrl().addOnCompleteListener(new DownloadUrlCompleteListener(this))
                .addOnFailureListener(new UploadFailureListener(this));
    }
}
