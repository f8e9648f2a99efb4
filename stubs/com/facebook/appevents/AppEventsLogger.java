// Stand-in for the Facebook SDK (a sign-in and social service, not served here).
// App events are kept, oldest first, and logged.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events only go to Logcat and the static logged list, unlike the Facebook SDK, which sends them
 * to Facebook's servers; the context is ignored.
 */
public class AppEventsLogger {
    public static final List<String> logged = new CopyOnWriteArrayList<>();

    private static void record(String event) {
        Log.i("AppEventsLogger", event);
        logged.add(event);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        record("activateApp");
    }

    public static void deactivateApp(Context context) {
        record("deactivateApp");
    }

    public void logEvent(String eventName) {
        record(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName + " " + valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record("purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
