/*
 * Handles Google Cloud Messaging broadcasts: it logs any registration id, drops null, send-error
 * and deleted message types, and turns the remaining extras into a JSON string. That JSON is
 * offered to GoogleCloudMessagingPlugin first. Only when the plugin returns false is a local
 * notification built, by adding data and requestCode to the extras and passing them to
 * fxAlarmManagerReceiver.sendNotification. Key lookups go through PushPrefs, which can supply an
 * alternate key or a preset default for a missing key.
 */
package gl.fx.unity_android_library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixsafen.GoogleCloudMessagingPlugin;
import com.ixsafen.PushPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class fxGCMBroadcastReceiver extends BroadcastReceiver {

	private static final String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String TAG = "Prime31-GCMReceiver";

	//Default Keys to have on the bundle. Basically from NotificationCompat.builder
	private final String NOTIFICATION_ID_KEY = "notificationId";
	private final String GROUP_ID_KEY = "groupKey";
	private final String VIBRATE_KEY = "vibrate";
	private final String SOUND_KEY = "sound";
	private final String LIGHTS_KEY = "lights";
	private final String TICKER_TEXT_KEY = "tickerText";
	private final String TITLE_KEY = "title";
	private final String SUBTITLE_KEY = "subtitle";
	private final String SMALL_ICON_KEY = "smallIcon";
	private final String LARGE_ICON_KEY = "largeIcon";
	private final String COLOR_KEY = "color";
	private final String IS_GROUP_SUMMARY_KEY = "isGroupSummary";
	/**
	 * Set by sendNotification before containsKey, getString and getInt run, because all three
	 * dereference these fields.
	 */
	private Bundle _bundle;
	private PushPrefs _pushPrefs;
    /**
     * A field rather than a local, so a later call on the same instance without a notificationId
     * reuses the last parsed id.
     */
    private int _notificationIdAndRequestCode = fxAlarmManagerReceiver.NOTIFICATION_ID;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Logging the registration id is best effort; a broadcast without extras throws here and
		// the exception is ignored.
		try {
			Bundle extras = intent.getExtras();
			String registration_id = extras.getString("registration_id");
			if (registration_id != null && !registration_id.equals(""))
				Log.i(TAG, "FOUND REGISTRATION ID: " + registration_id);
		} catch (Exception e) {
			//nothing
		}

		if (C2DM_RECEIVE.equals(intent.getAction())) {
			Log.i(TAG, "got action: " + C2DM_RECEIVE);
		} else if (C2DM_REGISTRATION.equals(intent.getAction())) {
			Log.i(TAG, "got action: " + C2DM_REGISTRATION);
		}

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// extras may be null here; jsonize then catches the failure and returns "{}".
		Bundle extras = intent.getExtras();

		String messageType = gcm.getMessageType(intent);
		Log.i(TAG, "recieved broadcast. message type from bundle is " + messageType);

		if(messageType == null)  {
			Log.i(TAG, "received a null message type so we arent interested. aborting");
            return;
		} else if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			Log.i(TAG, "received a send error so aborting");
            return;
		} else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			Log.i(TAG, "received a message deleted so aborting");
            return;
		} else{
			Log.i(TAG, "received a proper push notification.");

			// if Unity doesn't take the notification, post it on our own
			String jsonContent = jsonize(extras);
			// A true return means the plugin consumed the JSON, so no system notification is
			// posted.
			if(!GoogleCloudMessagingPlugin.instance().receivedNotification(jsonContent)) {
				Log.i(TAG, "got notification while we are NOT running so posting now");
				try {
					sendNotification(context, extras, jsonContent);
				} catch (Exception e) {
					Log.i(TAG, "Exception creating and sending notification: " + e);
				}
			} else {
				Log.i(TAG, "got notification while running. sending to Unity");
			}
		}
	}

	/**
	 * Returns true when the key, its PushPrefs alternate key, or a preset default exists. The
	 * alternate key is checked in the bundle, but a preset default counts even when neither key is
	 * present.
	 */
	private boolean containsKey(String key) {
		if(!_bundle.containsKey(key)) {
			String altKey = _pushPrefs.getNotificationAlternateKey(key);
			if(altKey == null || !_bundle.containsKey(altKey)) {
				if(_pushPrefs.containsNotificationDefaultValueForKey(key))
					return true;
				return false;
			}
		}

		return true;
	}

	private String getString(String key) {
		return getString(key, null);
	}

	/**
	 * Resolution order is: the direct key, then the alternate key, then the preset default, then
	 * the caller's default, with each step used only while the value is still null.
	 */
	private String getString(String key, String defaultValue) {
		String value = _bundle.getString(key);

		if(value == null && _pushPrefs.containsNotificationAlternateKey(key)) {
			String altKey = _pushPrefs.getNotificationAlternateKey(key);
			Log.i(TAG, "Push payload did not contain key [" + key + "]. Going to use this alternate key instead: " + altKey);
			value = _bundle.getString(altKey);
		}

		// falls back to a preset default value if nothing was received from the sender
		if(value == null && _pushPrefs.containsNotificationDefaultValueForKey(key)) {
			value = _pushPrefs.getDefaultValueForNotificationKey(key);
			Log.i(TAG, "could not find any data for key [" + key + "] or it's alternate key but did find a preset default value to use: " + value);
		}

		if(value == null) {
			value = defaultValue;
		}

		return value;

	}

	/**
	 * Examples: "7" gives 7, "abc" gives 0 rather than the caller's default, and an unresolved key
	 * returns the caller's default unchanged.
	 */
	private int getInt(String key, int defaultValue) {
		String str = getString(key);
		if(str != null) {
			try {
				defaultValue = Integer.parseInt(str);
			} catch (Exception e) {
				Log.i(TAG, "The value you sent for " + key + " cannot be converted to an int");
				defaultValue = 0;
			}
		}
		return defaultValue;
	}

	private void sendNotification(Context context, Bundle bundle, String jsonContent) {
		_pushPrefs = new PushPrefs(context);
		// The shared fields must be set before containsKey and getInt read them.
		_bundle = bundle;

		if (containsKey(NOTIFICATION_ID_KEY)) {
			// A non-numeric notificationId gives 0 (see getInt), so the notification is still posted.
			_notificationIdAndRequestCode = getInt(NOTIFICATION_ID_KEY, _notificationIdAndRequestCode);
			Log.i(TAG, "found a custom notificationId to use for the notification: " + String.valueOf(_notificationIdAndRequestCode));
		}

		// Both keys are written into the same bundle and overwrite any existing values;
		// fxAlarmManagerReceiver reads them to set the tap extra and the notification id.
		bundle.putString("data", jsonContent);
		bundle.putInt("requestCode", _notificationIdAndRequestCode);
		fxAlarmManagerReceiver.sendNotification(context, bundle);
		Log.i(TAG, "notification posted with id " + String.valueOf(_notificationIdAndRequestCode));
	}

	/**
	 * Copies every extra into a map and lets JSONObject wrap the values; on any exception,
	 * including a null bundle, the result is "{}".
	 */
	private String jsonize(Bundle bundle) {
		String jsonOutput = "{}";

		try {
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> iter = bundle.keySet().iterator();
			String key;
			while (iter.hasNext()) {
				key = iter.next();
				map.put(key, bundle.get(key));
			}
			JSONObject json = new JSONObject(map);
			jsonOutput = json.toString();
		} catch (Exception e) {
			Log.i(TAG, "Error creating JSON" + e.getMessage());
		}

		return jsonOutput;
	}
}
