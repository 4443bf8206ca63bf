/*
 * Stand-in for ShortDynamicLink of com.google.firebase:firebase-dynamic-links (see
 * FirebaseDynamicLinks): the link built by DynamicLink.Builder.
 */
package com.google.firebase.dynamiclinks;

import androidx.annotation.Nullable;

public interface ShortDynamicLink {

    @Nullable
    android.net.Uri getShortLink();
}
