// Stand-in for the T-Store IAP plug-in (a billing service, not served here). Each request is
// answered through its callback on the main thread and gets a Bundle with "req.id". A payment
// answers unpaid (result code other than "0000") unless a test's own call to setPaid says
// otherwise; a command answers "0000" with what was asked; a request it cannot read gets onError.
package com.skplanet.dodo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    private static boolean paid = false;
    private static int lastRequestId = 0;

    /** Only a test's own call may set a payment paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public Bundle sendPaymentRequest(String paymentParam, RequestCallback callback) {
        String reqId = String.valueOf(++lastRequestId);
        Uri query = Uri.parse("?" + paymentParam);
        String pid = query.getQueryParameter("product_id");
        if (query.getQueryParameter("appid") == null || pid == null) {
            answerError(callback, reqId, "invalid payment request: " + paymentParam);
        } else {
            JsonObject result = new JsonObject();
            result.addProperty("code", paid ? "0000" : "9100");
            result.addProperty("message", paid ? "paid" : "not paid");
            result.addProperty("product_id", pid);
            result.addProperty("tid", query.getQueryParameter("tid"));
            answer(callback, "purchase", result);
        }
        return requestBundle(reqId);
    }

    public Bundle sendCommandRequest(String queryParam, RequestCallback callback) {
        String reqId = String.valueOf(++lastRequestId);
        JsonObject request;
        try {
            request = JsonParser.parseString(queryParam).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        if (!request.has("method") || request.get("method").isJsonNull() || !request.has("param")) {
            answerError(callback, reqId, "invalid command request: " + queryParam);
        } else {
            JsonObject result = new JsonObject();
            result.addProperty("code", "0000");
            result.addProperty("message", "ok");
            result.add("param", request.get("param"));
            answer(callback, request.get("method").getAsString(), result);
        }
        return requestBundle(reqId);
    }

    private static Bundle requestBundle(String reqId) {
        Bundle bundle = new Bundle();
        bundle.putString("req.id", reqId);
        return bundle;
    }

    private static void answer(RequestCallback callback, String method, JsonObject result) {
        JsonObject response = new JsonObject();
        response.addProperty("method", method);
        response.add("result", result);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(new IapResponse(response.toString())));
    }

    private static void answerError(RequestCallback callback, String reqId, String message) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(reqId, "9001", message));
    }
}
