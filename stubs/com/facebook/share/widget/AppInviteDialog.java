// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public static final int REQUEST_CODE = 64213;
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public AppInviteDialog(Activity activity) {
        super(activity, REQUEST_CODE, ACTION_APP_INVITE);
    }

    @Override
    Result toResult(Bundle extras) {
        return new Result(extras);
    }
}
