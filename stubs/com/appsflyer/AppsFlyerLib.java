// Stand-in for the AppsFlyer SDK (an ad attribution service; no served version has these static
// calls): it keeps and logs what it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerLib {
    public static String appUserId;
    public static String currencyCode;
    /** Each event as {name, value}. */
    public static final List<String[]> events = new ArrayList<>();

    public static void setAppUserId(String id) {
        Log.i("AppsFlyer", "user id: " + id);
        appUserId = id;
    }

    public static void setCurrencyCode(String currency) {
        Log.i("AppsFlyer", "currency: " + currency);
        currencyCode = currency;
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i("AppsFlyer", "event: " + eventName + " = " + eventValue);
        events.add(new String[] { eventName, eventValue });
    }
}
