// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 64214;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE, ACTION_GAME_REQUEST);
    }

    @Override
    Result toResult(Bundle extras) {
        List<String> to = extras.getStringArrayList("to");
        return new Result(extras.getString("request"), to == null ? new ArrayList<>() : to);
    }
}
