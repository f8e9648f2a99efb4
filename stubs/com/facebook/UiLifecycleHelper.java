// Stand-in for the Facebook SDK 3.x lifecycle helper (a social service, not served here): it keeps
// the dialog call that is waiting for its activity result.
package com.facebook;

import android.app.Activity;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private FacebookDialog.PendingCall pendingCall;

    public UiLifecycleHelper(Activity activity) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    public FacebookDialog.PendingCall getPendingCall() {
        return pendingCall;
    }
}
