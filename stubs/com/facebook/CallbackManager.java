// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
// Login and dialogs register a callback under their request code; the result intent that the
// activity gets for that code answers it: an "error" extra gives onError, RESULT_OK with extras
// onSuccess, anything else (a cancel) onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, Function<Bundle, RESULT> toResult) {
        callbacks.put(requestCode, (resultCode, data) -> {
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null && extras.containsKey("error"))
                callback.onError(new FacebookException(extras.getString("error")));
            else if (resultCode == Activity.RESULT_OK && extras != null)
                callback.onSuccess(toResult.apply(extras));
            else
                callback.onCancel();
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
        if (callback == null)
            return false;
        callback.accept(resultCode, data);
        return true;
    }
}
