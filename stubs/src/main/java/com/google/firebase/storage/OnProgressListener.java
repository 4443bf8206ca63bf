/*
 * Stand-in for OnProgressListener of com.google.firebase:firebase-storage (not served; see
 * FirebaseStorage).
 */
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public interface OnProgressListener<ProgressT> {

    void onProgress(@NonNull ProgressT snapshot);
}
