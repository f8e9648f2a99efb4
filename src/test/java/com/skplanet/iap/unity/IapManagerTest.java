/*
 * Robolectric tests of IapManager's game-facing calls, each ending in messages to
 * TStoreIapManager.Singleton that are read after the main looper runs. Payments go either through
 * the plug-in, which answers unpaid unless IapPlugin.setPaid(true) was called, or through a
 * replacement plug-in set by reflection that answers at once with given content.
 */
package com.skplanet.iap.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;

import es.calrerio.customunityactivity.FxGamesCustomActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {
    private IapManager iap;

    @Before
    public void init() {
        // Both managers are built on the launched activity, and only the one with an app id
        // initialises.
        Activity activity = Robolectric.buildActivity(FxGamesCustomActivity.class).setup().get();
        iap = new IapManager(activity, "APP1");
        assertTrue(iap.InitPlugin(true));
        assertFalse(new IapManager(activity, null).InitPlugin(true));
        // Anything sent during initialisation is dropped, so each test counts only its own
        // messages.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void unpaid() {
        // The paid flag is static, so it is reset to keep one test's setting out of the next test.
        IapPlugin.setPaid(false);
    }

    /** The one message TStoreIapManager.Singleton got, as "method: text". */
    private static String answer() {
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message is required, and removing it lets the next answer() see only newer
        // ones.
        assertEquals(1, UnityPlayer.sentMessages.size());
        String[] m = UnityPlayer.sentMessages.remove(0);
        assertEquals("TStoreIapManager.Singleton", m[0]);
        return m[1] + ": " + m[2];
    }

    /** Puts a plug-in in place that answers every payment with content and returns reqBundle. */
    private void pluginAnswering(final String content, final Bundle reqBundle) throws Exception {
        // mPlugin is private, so reflection swaps in an IapPlugin whose sendPaymentRequest calls
        // back synchronously before it returns reqBundle.
        Field plugin = IapManager.class.getDeclaredField("mPlugin");
        plugin.setAccessible(true);
        plugin.set(iap, new IapPlugin() {
            @Override
            public Bundle sendPaymentRequest(String param, RequestCallback callback) {
                callback.onResponse(new IapResponse(content));
                return reqBundle;
            }
        });
    }

    @Test
    public void paymentAnswersUnpaidUnlessPaid() {
        iap.PaymentRequest("APP1", "P1", "Gems", "T1");
        assertEquals("PurchaseError: Failed to request to purchase a item", answer());

        IapPlugin.setPaid(true);
        iap.PaymentRequest("APP1", "P1", "Gems", "T1");
        String complete = answer();
        assertTrue(complete.startsWith("PurchaseComplete: "));
        // 18 is the length of "PurchaseComplete: ", so what follows is the JSON payload.
        JsonObject result = JsonParser.parseString(complete.substring(18)).getAsJsonObject().getAsJsonObject("result");
        assertEquals("0000", result.get("code").getAsString());
        assertEquals("P1", result.get("product_id").getAsString());
    }

    @Test
    public void unparsableResponseOrMissingRequestIdIsAnError() throws Exception {
        Bundle withId = new Bundle();
        withId.putString("req.id", "9");
        // A request id paired with a non-JSON body gives one parse error.
        pluginAnswering("<html>busy</html>", withId);
        iap.PaymentRequest("APP1", "P1", "Gems", "T1");
        assertEquals("PurchaseError: onResponse() invalid response data", answer());

        // With an empty body and no req.id, two errors arrive in order: first the null response,
        // then the failed request.
        pluginAnswering("", new Bundle());
        iap.PaymentRequest("APP1", "P1", "Gems", "T1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertEquals("onResponse() response data is null", UnityPlayer.sentMessages.get(0)[2]);
        assertEquals("Payment request was failure.", UnityPlayer.sentMessages.get(1)[2]);
    }

    @Test
    public void commandAnswersWithWhatWasAskedOrItsError() {
        iap.CommandRequest("APP1", "P1", "request_purchase_history", 0);
        String complete = answer();
        assertTrue(complete.startsWith("CommandComplete: "));
        // 17 is the length of "CommandComplete: ".
        JsonObject response = JsonParser.parseString(complete.substring(17)).getAsJsonObject();
        assertEquals("request_purchase_history", response.get("method").getAsString());
        // The result echoes the request's param, with the product id as a one-element array, as
        // CommandRequestUtil builds it.
        assertEquals("[\"P1\"]", response.getAsJsonObject("result").getAsJsonObject("param").get("product_id").toString());

        // A null method yields error code 9001.
        iap.CommandRequest("APP1", "P1", null, 1);
        String error = answer();
        assertTrue(error, error.startsWith("CommandError: onError() identifier:") && error.contains("code:9001 msg:invalid command request"));

        // Receipt verification sends the game nothing.
        iap.requestReceiptVerify("APP1", "TX", "receipt");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
