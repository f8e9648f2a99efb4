// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareModel;

public class ShareDialog extends FacebookDialogBase<ShareModel, Sharer.Result> {
    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE, ACTION_SHARE);
    }

    /** Link shares are the kind this dialog shows. */
    public static boolean canShow(Class<? extends ShareModel> contentType) {
        return contentType == ShareLinkContent.class;
    }

    @Override
    Sharer.Result toResult(Bundle extras) {
        return new Sharer.Result(extras.getString("post_id"));
    }
}
