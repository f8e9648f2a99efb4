// Stand-in for the Facebook SDK 3.x native dialogs (a social service, not served here). The message
// dialog can be presented when an installed app (Messenger) handles its intent; presenting starts
// that activity for result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {
    public static final int REQUEST_CODE = 64208;
    public static final String ACTION_PLATFORM = "com.facebook.platform.PLATFORM_ACTIVITY";

    public enum MessageDialogFeature {
        MESSAGE_DIALOG
    }

    /**
     * The features are ignored, so any activity answering the platform action counts, whereas SDK
     * 3.x also checks that the installed app's protocol version supports each feature.
     */
    public static boolean canPresentMessageDialog(Context context, MessageDialogFeature... features) {
        return context.getPackageManager().resolveActivity(new Intent(ACTION_PLATFORM), 0) != null;
    }

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public PendingCall present() {
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall(intent);
    }

    public static class PendingCall {
        private final Intent requestIntent;

        PendingCall(Intent requestIntent) {
            this.requestIntent = requestIntent;
        }

        public Intent getRequestIntent() {
            return requestIntent;
        }
    }

    public static class MessageDialogBuilder {
        private final Activity activity;
        private final Bundle params = new Bundle();

        public MessageDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public MessageDialogBuilder setLink(String link) {
            params.putString("link", link);
            return this;
        }

        public MessageDialogBuilder setName(String name) {
            params.putString("name", name);
            return this;
        }

        public MessageDialogBuilder setCaption(String caption) {
            params.putString("caption", caption);
            return this;
        }

        public MessageDialogBuilder setPicture(String picture) {
            params.putString("picture", picture);
            return this;
        }

        public MessageDialogBuilder setDescription(String description) {
            params.putString("description", description);
            return this;
        }

        public boolean canPresent() {
            return canPresentMessageDialog(activity, MessageDialogFeature.MESSAGE_DIALOG);
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, new Intent(ACTION_PLATFORM).putExtras(params));
        }
    }
}
