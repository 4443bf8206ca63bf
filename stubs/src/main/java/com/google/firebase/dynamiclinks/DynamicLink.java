/*
 * Stand-in for DynamicLink of com.google.firebase:firebase-dynamic-links (see
 * FirebaseDynamicLinks). Its Builder makes the link locally, with no link service: the "short"
 * link is the domain prefix carrying the deep link as its "link" query parameter, e.g.
 * https://example.page.link/?link=https%3A%2F%2Fexample.com%2Ffeed%2F12
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {

    private DynamicLink() {
    }

    public static class Builder {

        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        @NonNull
        public Builder setLink(@NonNull Uri link) {
            this.link = link;
            return this;
        }

        @NonNull
        public Builder setDomainUriPrefix(@NonNull String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        @NonNull
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri shortLink = Uri.parse(domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString())
                    .build();
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }
}
