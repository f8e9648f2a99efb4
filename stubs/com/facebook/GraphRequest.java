// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
// The Graph API server's part is what a caller sets per path with setServerResponse; a request
// answers from it on the main thread, and with an error for a path the server does not know.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, String> serverResponses = new HashMap<>();

    private final String graphPath;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.graphPath = graphPath;
    }

    public static void setServerResponse(String graphPath, String json) {
        serverResponses.put(graphPath, json);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = respond(serverResponses.get(graphPath));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null)
                callback.onCompleted(response);
        });
    }

    private GraphResponse respond(String body) {
        try {
            if (body == null)
                return new GraphResponse(null, null, new FacebookRequestError("Unknown path components: /" + graphPath));
            if (body.trim().startsWith("["))
                return new GraphResponse(null, new JSONArray(body), null);
            return new GraphResponse(new JSONObject(body), null, null);
        } catch (Exception e) {
            return new GraphResponse(null, null, new FacebookRequestError(e.getMessage()));
        }
    }
}
