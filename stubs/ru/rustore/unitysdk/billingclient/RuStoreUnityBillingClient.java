// Stand-in for the RuStore Unity billing client (a billing service, not served here): it keeps the
// intents handed to it, the way the real client picks up payment results from them.
package ru.rustore.unitysdk.billingclient;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class RuStoreUnityBillingClient {
    public static final List<Intent> receivedIntents = new ArrayList<>();

    public static void onNewIntent(Intent intent) {
        receivedIntents.add(intent);
    }
}
