// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent extends ShareModel {
    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    private GameRequestContent(Bundle params) {
        super(params);
    }

    public static class Builder {
        private final Bundle params = new Bundle();

        public Builder setMessage(String message) {
            params.putString("message", message);
            return this;
        }

        public Builder setTitle(String title) {
            params.putString("title", title);
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            // A null action type throws here in this stub, where the SDK's builder just stores it.
            params.putString("action_type", actionType.name());
            return this;
        }

        public Builder setData(String data) {
            params.putString("data", data);
            return this;
        }

        public Builder setObjectId(String objectId) {
            params.putString("object_id", objectId);
            return this;
        }

        public Builder setSuggestions(List<String> suggestions) {
            params.putStringArrayList("suggestions", new ArrayList<>(suggestions));
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            params.putStringArrayList("to", new ArrayList<>(recipients));
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(params);
        }
    }
}
