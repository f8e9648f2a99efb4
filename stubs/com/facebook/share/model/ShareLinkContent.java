// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent extends ShareModel {
    private ShareLinkContent(Bundle params) {
        super(params);
    }

    public static class Builder {
        private final Bundle params = new Bundle();

        public Builder setContentTitle(String title) {
            params.putString("title", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            params.putString("description", description);
            return this;
        }

        /**
         * A null Uri here, or in setContentUrl, throws NullPointerException, unlike the Facebook
         * SDK builder, which just keeps it.
         */
        public Builder setImageUrl(Uri imageUrl) {
            params.putString("picture", imageUrl.toString());
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            params.putString("link", contentUrl.toString());
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(params);
        }
    }
}
