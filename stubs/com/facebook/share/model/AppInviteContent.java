// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook.share.model;

import android.os.Bundle;

public final class AppInviteContent extends ShareModel {
    private AppInviteContent(Bundle params) {
        super(params);
    }

    public static class Builder {
        private final Bundle params = new Bundle();

        public Builder setApplinkUrl(String applinkUrl) {
            params.putString("app_link_url", applinkUrl);
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            params.putString("preview_image_url", previewImageUrl);
            return this;
        }

        public AppInviteContent build() {
            // Hands over the builder's own Bundle, so setters called after build still change the
            // built content, unlike the SDK's fixed content objects.
            return new AppInviteContent(params);
        }
    }
}
