// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
// The content of a dialog, kept as the extras that its activity is started with.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareModel {
    private final Bundle params;

    ShareModel(Bundle params) {
        this.params = params;
    }

    public Bundle getParams() {
        return params;
    }
}
