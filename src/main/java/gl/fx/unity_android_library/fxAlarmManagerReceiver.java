/*
 * Builds and posts one system notification from the extras of a Bundle, either when the bundle
 * arrives as a broadcast to onReceive or when another class calls sendNotification directly.
 * sendNotification reads keys such as requestCode, title, subtitle, sound, vibrate and
 * message_view, and passes one shared builder through private helpers that each add a single
 * feature: progress bar, small and large icons, channel and custom layouts. The requestCode value
 * is used as the PendingIntent request code, the notification id and the default channel id, so
 * posting again with the same code replaces the earlier notification and reuses its channel.
 * Drawables and layouts are looked up by names built at runtime, and drawables that are missing
 * are logged and skipped rather than stopping the post.
 */
package gl.fx.unity_android_library;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bugsnag.android.Bugsnag;

import java.io.InputStream;
import java.util.Iterator;

import gl.fx.galaxycontrol.fxSupport;


/**
 * Every method is static, so other receivers can call sendNotification without creating an
 * instance.
 */
public class fxAlarmManagerReceiver extends BroadcastReceiver {
	/**
	 * Fallback id and request code used when the bundle has no requestCode int;
	 * fxGCMBroadcastReceiver also starts from this value.
	 */
	public static final int NOTIFICATION_ID = 101;

    @Override
    public void onReceive(Context ctx, Intent intent) {
		// A broadcast without extras is logged and dropped, so no notification appears.
		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			sendNotification(ctx, bundle);
		} else {
			Log.d("Unity", "Received null bundle for notification!");
		}
	}

	/**
	 * The order of steps matters: the builder must exist before the helpers add to it, and
	 * setChannel runs only after the sound and vibrate flags are final, because a newly created
	 * channel copies them.
	 */
	public static void sendNotification(Context context, Bundle bundle) {
		if (bundle == null) {
			Log.e("Unity", "Empty bundle - can't show notification");
			return;
		}

		//use helper method to convert to readable string
		logBundleContent(bundle);

		// try to use the requestCode to replace the notification if you're sending several of them
		int requestCodeAndNotificationId = bundle.getInt("requestCode", NOTIFICATION_ID);

		//create intent to open the main Activity
		//    without activity name => works for any app
		String launch_class = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();

		// The component uses the class name of the launcher activity, so a tap opens the app's
		// entry screen; the "data" string is carried as the notificationData extra and is null
		// when the bundle has none.
		ComponentName comp = new ComponentName(context.getPackageName(), launch_class);
		Intent notificationIntent = new Intent().setComponent(comp);
		notificationIntent.putExtra("notificationData", bundle.getString("data"));

		// With FLAG_UPDATE_CURRENT and the same request code, the extras of an existing pending
		// intent are replaced, so a tap always delivers the latest data for that id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCodeAndNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManagerCompat noteManager = NotificationManagerCompat.from(context);
		// This check runs after the pending intent is made but before any building; when the user
		// has blocked notifications, nothing later runs, including channel creation.
		if (!noteManager.areNotificationsEnabled()) {
			Log.w("Unity", "Notifications has been blocked by user");
			return;
		}

		// The request code, as a string, is the initial channel id; setChannel may replace it with
		// the display_dot value. Auto-cancel removes the notification when it is tapped.
		NotificationCompat.Builder noteBuilder = new NotificationCompat.Builder(context, Integer.toString(requestCodeAndNotificationId))
				.setSmallIcon(context.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);

		//get data from bundle
		String game_name = "";

		// game_name stays empty when the key is missing, which makes setContentView look up names
		// such as push_img_left_general_ that end in an underscore.
		if(bundle.containsKey("game_name")) {
			game_name = bundle.getString("game_name");
		} else {
			Log.e("Unity", "No game for push! Using default " + game_name);
		}

		String title = "";
		// The title is also passed to setChannel as the description of any new channel; when
		// absent it stays empty.
		if(bundle.containsKey("title")) {
			title = bundle.getString("title");
			noteBuilder.setContentTitle(title);
		} else {
			Log.e("Unity", "No title for push!");
		}

		String subtitle = "";
		if(bundle.containsKey("subtitle")) {
			subtitle = bundle.getString("subtitle");
			// A subtitle that is present but empty sets no content text; the empty string is still
			// written into the custom layouts.
			if(subtitle != null && !subtitle.isEmpty()) {
				noteBuilder.setContentText(subtitle);
			}
		} else {
			Log.e("Unity", "No subtitle for push!");
		}

		if(bundle.containsKey("tickerText")) {
			String tickerText = bundle.getString("tickerText");
			noteBuilder.setTicker(tickerText);
		}

		if(bundle.containsKey("buttonText")) {
			String buttonText = bundle.getString("buttonText");
			// The button reuses contentIntent, so pressing it does the same as tapping the
			// notification body.
			noteBuilder.addAction(R.drawable.icon_arrow, buttonText, contentIntent);
		}

		// Each helper only adds to the builder and does nothing when its key is absent.
		setProgressBar(bundle, noteBuilder);
		setSmallIcon(context, bundle, noteBuilder);
		setLargeIcon(context, bundle, noteBuilder);

		//vibrate and default sound default
		// activate only if appropriate permissions are enabled
		PackageManager packageManager = context.getPackageManager();
		// Vibration is used in the defaults only when both the permission and the hardware are
		// present.
		boolean hasVibratePerm =
				packageManager.checkPermission(Manifest.permission.VIBRATE, context.getPackageName())
						== PackageManager.PERMISSION_GRANTED;
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		boolean canVibrate = v.hasVibrator();
		// Without vibrate permission or hardware, only DEFAULT_SOUND is requested.
		int sound_and_vibrate_defaults = (hasVibratePerm && canVibrate) ?
				NotificationCompat.DEFAULT_ALL :  // use device defaults (includes vibrate)
				NotificationCompat.DEFAULT_SOUND;  // use default sound
		// These flags are later passed to setChannel; they start true and are cleared only in the
		// branches below that name exactly one of vibrate or sound.
		boolean use_default_sound = true;
		boolean use_default_vibrate = true;

		// Falls back from the notification sound to the alarm sound and then the ringtone; the
		// result can still be null, and then no explicit sound is set here.
		Uri notif_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if(notif_uri == null) {
			notif_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if(notif_uri == null) {
				notif_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}

		// Only the presence of the vibrate and sound keys matters, never their values. When
		// neither key is present, the defaults chosen above apply and setVibrate(null) leaves no
		// explicit pattern.
		if(!bundle.containsKey("vibrate") && !bundle.containsKey("sound")) {
			noteBuilder.setDefaults(sound_and_vibrate_defaults);
			noteBuilder.setVibrate(null);
		} else {
        	//rough override of the default sound/vibrate behaviour

			try {
				// Example: with vibrate only, on a device that has the permission and a vibrator,
				// the defaults become DEFAULT_VIBRATE; without them the value stays DEFAULT_SOUND.
				// In both cases use_default_sound is cleared, so no explicit Uri is set.
				if (bundle.containsKey("vibrate") && !bundle.containsKey("sound")) {
					// only vibrate
					if (hasVibratePerm && canVibrate) {
						// With both keys present, the value chosen above is kept.
						sound_and_vibrate_defaults = NotificationCompat.DEFAULT_VIBRATE;  // use only default vibrate
					}
					use_default_sound = false;

				} else if (bundle.containsKey("sound") && !bundle.containsKey("vibrate")) {
					// only sound
					sound_and_vibrate_defaults = NotificationCompat.DEFAULT_SOUND;
					// With sound only, use_default_vibrate is cleared, so a channel created now
					// gets vibration disabled.
					use_default_vibrate = false;
				}
			} catch (Exception e) {
				Log.e("Unity", "Error fetching 'defaults' from the bundle: " + e);
			}

			Log.i("Unity", "using notification defaults value: " + sound_and_vibrate_defaults);
			noteBuilder.setDefaults(sound_and_vibrate_defaults);
			// The explicit Uri is set only when sound was not excluded and a default sound exists
			// on the device.
			if(use_default_sound && notif_uri != null) {
				try {
					Log.i("Unity", "notification Uri: " + notif_uri);
					noteBuilder.setSound(notif_uri);
				} catch (Exception e) {
					Log.i("Unity", "couldn't find Uri for a sound: " + e);
				}
			}
		}

		// Only a channel created during this call takes these sound and vibrate settings; an
		// existing channel with the same id keeps the settings it was created with.
		setChannel(context, bundle, noteBuilder, title, use_default_sound, use_default_vibrate, notif_uri, Integer.toString(requestCodeAndNotificationId));

		// Custom layouts are applied last; when either side image can't be found, no custom view
		// is set and the standard title and text stay.
		setContentView(context, bundle, noteBuilder, game_name, subtitle);

		//all fine and dandy, show it to the user
		try {
			// Build and notify errors are logged and reported to Bugsnag; the inner try keeps a
			// reporting failure from escaping the receiver.
			noteManager.notify(requestCodeAndNotificationId, noteBuilder.build());
			Log.i("Unity", "notification posted with requestCode/notification Id: " + requestCodeAndNotificationId);
		} catch (Exception e) {
			Log.e("Unity", "Error building notification", e);
			try {
		    	Bugsnag.notify(e);
			} catch (Exception e2) {
				Log.e("Unity", "Error sending bugsnag error", e2);
			}
		}
	}

	//For debug purposes
	private static void logBundleContent(Bundle bundle) {
		Log.i("Unity", "Got notification to show");

		// A null value makes val.toString() throw, and the catch then ends logging for all
		// remaining keys.
		try {
			Iterator<String> keys = bundle.keySet().iterator();
			Object val;
			while(keys.hasNext()) {
				String key = keys.next();
				val = bundle.get(key);
				Log.d("Unity", String.format("%s %s (%s)", key, val.toString(), val.getClass().getName()));
			}
		} catch (Exception e) {
			Log.e("Unity", "Error stringifying bundle", e);
		}
	}

	/**
	 * Only progressMax turns the bar on; a missing progressCurrent reads as 0. The third argument
	 * is true, so the bar is shown as indeterminate whatever the numbers are.
	 */
	private static void setProgressBar(Bundle bundle, NotificationCompat.Builder nb) {
		try {
			//notification progressBar stuff
			if(bundle.containsKey("progressMax")) {
				int PROGRESS_MAX = bundle.getInt("progressMax");
				int PROGRESS_CURRENT = bundle.getInt("progressCurrent");
				//TODO: add indeterminate boolean support
				nb.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, true);
			}
		} catch (Exception e) {
			Log.e("Unity", "Error setting progressbar", e);
		}
	}

	/**
	 * Each side image is looked up first for the requested message_view and then for "general".
	 * For example, message_view "bonus" with game_name "demo" tries push_img_left_bonus_demo and
	 * then push_img_left_general_demo. The layouts are filled only when both images are found.
	 */
	private static void setContentView(Context ctx, Bundle bundle, NotificationCompat.Builder nb, String game_name, String subtitle) {

		String message_view;

		if (bundle.containsKey("message_view")) {
			message_view = bundle.getString("message_view");
		} else {
			message_view = "general";
		}

		Bitmap left_icon = getBitmapFromResources(ctx, "left", message_view, game_name);
		if (left_icon == null) {
			left_icon = getBitmapFromResources(ctx, "left", "general", game_name);
		}
		Bitmap right_icon = getBitmapFromResources(ctx, "right", message_view, game_name);
		if (right_icon == null) {
			right_icon = getBitmapFromResources(ctx, "right", "general", game_name);
		}
		if (left_icon == null || right_icon == null) {
			Log.e("Unity", "Either left or right icons are null");
		} else {
			// The same expanded view is used for big content and for heads-up content, and the
			// subtitle is written into all three text views.
			RemoteViews bigContentRemoteView = new RemoteViews(ctx.getPackageName(), fxSupport.applicationResourceLayout(ctx, "big_notification_" + game_name));
			bigContentRemoteView.setTextViewText(fxSupport.applicationResourceId(ctx, "textMessage"), subtitle);
			bigContentRemoteView.setTextViewText(fxSupport.applicationResourceId(ctx, "textMessage2"), subtitle);
			bigContentRemoteView.setTextViewText(fxSupport.applicationResourceId(ctx, "textMessage3"), subtitle);
			bigContentRemoteView.setImageViewBitmap(fxSupport.applicationResourceId(ctx, "imageRight"), right_icon);
			bigContentRemoteView.setImageViewBitmap(fxSupport.applicationResourceId(ctx, "imageLeft"), left_icon);
			nb.setCustomBigContentView(bigContentRemoteView);
			nb.setCustomHeadsUpContentView(bigContentRemoteView);

			// The collapsed view uses the layout notification_<game_name> and gets the same text
			// and images as the expanded one.
			RemoteViews contentRemoteView = new RemoteViews(ctx.getPackageName(), fxSupport.applicationResourceLayout(ctx, "notification_" + game_name));
			contentRemoteView.setTextViewText(fxSupport.applicationResourceId(ctx, "textMessage"), subtitle);
			contentRemoteView.setTextViewText(fxSupport.applicationResourceId(ctx, "textMessage2"), subtitle);
			contentRemoteView.setTextViewText(fxSupport.applicationResourceId(ctx, "textMessage3"), subtitle);
			contentRemoteView.setImageViewBitmap(fxSupport.applicationResourceId(ctx, "imageRight"), right_icon);
			contentRemoteView.setImageViewBitmap(fxSupport.applicationResourceId(ctx, "imageLeft"), left_icon);
			nb.setContent(contentRemoteView);
		}
	}

	/**
	 * Runs only on Android O and newer. The channel id is the request code unless display_dot
	 * supplies one, and the name defaults to that id. A channel is created only when none with
	 * that id exists. If the manager can't be obtained, the builder keeps the channel id it was
	 * created with.
	 */
	private static void setChannel(Context context,
								   Bundle bundle,
								   NotificationCompat.Builder noteBuilder,
								   String title,
								   boolean use_default_sound,
								   boolean use_default_vibrate,
								   Uri notif_uri,
								   String requestCode) {
		// notification channels exist only on Android O or higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String display_dot_channel = requestCode;
			if(bundle.containsKey("display_dot")){
				// The two-argument getString also falls back to the request code when display_dot
				// maps to null.
				display_dot_channel = bundle.getString("display_dot", requestCode);
			}
			String display_dot_channel_name = display_dot_channel;
			if(bundle.containsKey("display_dot_name")){
				display_dot_channel_name = bundle.getString("display_dot_name");
			}
			Log.i("Unity", "Setting channel " + display_dot_channel + " with name " + display_dot_channel_name);

			NotificationManager notificationManager = null;

			try {
				notificationManager = context.getSystemService(NotificationManager.class);
			} catch (Exception e) {
				Log.e("Unity", "Error getting notification manager", e);
			}

			if (notificationManager == null) {
				Log.e("Unity", "Null while getting notification manager getting channel info");
			} else {
				//request created channel
				NotificationChannel mChannel = notificationManager.getNotificationChannel(display_dot_channel);

				//create the channel if it doesn't exist yet
				if (mChannel == null) {
					// A new channel gets high importance, the title as its description, a badge,
					// lights, and the sound and vibrate flags passed in.
					mChannel = new NotificationChannel(
							display_dot_channel,
							display_dot_channel_name,
							NotificationManager.IMPORTANCE_HIGH);
					//base description in the title in general pushes
					mChannel.setDescription(title);
					mChannel.enableVibration(use_default_vibrate);
					//Show in app icon
					mChannel.setShowBadge(true);

					//Set the sound
					if (use_default_sound) {
						// The sound is attached with sonification content type and
						// notification-ringtone usage; otherwise the channel is made silent.
						AudioAttributes att = new AudioAttributes.Builder()
								.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
								.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
								.build();
						mChannel.setSound(notif_uri,att);
					} else {
						mChannel.setSound(null, null);
					}

					//set Vibration
					mChannel.enableVibration(use_default_vibrate);

					//Play the colored light
					mChannel.enableLights(true);

					// Once created, the channel's settings are fixed, which is why this happens
					// only when the lookup returned null.
					notificationManager.createNotificationChannel(mChannel);
				}
				//apply the channel, new or existing, to the notification
				noteBuilder.setChannelId(display_dot_channel);
			}
		}
	}



	/**
	 * Treats the largeIcon value first as a drawable name in this package, and then as a path
	 * inside the app's assets. getIdentifier returns 0 for an unknown name, and then the asset
	 * path is tried.
	 */
	private static void setLargeIcon(Context context, Bundle bundle, NotificationCompat.Builder builder) {
		boolean largeIconFound = false;
		if (bundle.containsKey("largeIcon")) {
			String largeIconPath = bundle.getString("largeIcon");
			Log.i("Unity", "found largeIcon path: " + largeIconPath);

			// try and load via Android resource ID first
			try {
				Log.i("Unity", "attempting to find largeIcon resource ID dynamically...");
				int assetId = context.getResources().getIdentifier(largeIconPath, "drawable", context.getPackageName());
				Log.i("Unity", "resource ID: " + assetId);

				if (assetId > 0) {
					Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), assetId);
					Log.i("Unity", "found large icon: " + largeIconBitmap);
					builder.setLargeIcon(largeIconBitmap);
					largeIconFound = true;
				}
			} catch (Exception e) {
				Log.i("Unity", "Exception loading largeIcon via asset ID: " + e);
			}

			if (!largeIconFound) {
				Log.i("Unity", "attempting to load icon via path...");
				AssetManager assetManager = context.getAssets();

				// try-with-resources closes the asset stream whether or not decoding succeeds.
				try (InputStream istr = assetManager.open(largeIconPath)) {
					Bitmap bitmap = BitmapFactory.decodeStream(istr);
					builder.setLargeIcon(bitmap);
				} catch (Exception e) {
					Log.i("Unity", "Exception loading largeIcon via InputStream: " + e);
				}
			}
		}
	}

	/**
	 * Replaces the app icon set in sendNotification only when smallIcon names a drawable of this
	 * package.
	 */
	private static void setSmallIcon(Context context, Bundle bundle, NotificationCompat.Builder builder) {
		if (bundle.containsKey("smallIcon")) {
			String smallIconName = bundle.getString("smallIcon");

			try {
				Log.i("Unity", "attempting to find smallIcon resource ID dynamically...");
				int assetId = context.getResources().getIdentifier(smallIconName, "drawable", context.getPackageName());
				Log.i("Unity", "smallIcon resource ID: " + assetId);
				// getIdentifier returns 0 when no drawable has that name; the app icon then stays.
				if (assetId > 0) {
					builder.setSmallIcon(assetId);
				}
			} catch (Exception e) {
				Log.i("Unity", "Exception loading largeIcon via asset ID: " + e);
			}
		}
	}

	/**
	 * Builds the name push_img_<side>_<message_view>_<game_name> and decodes that drawable. It
	 * returns null when no drawable has that name or when loading throws, and callers use the null
	 * to try the general fallback.
	 */
	private static Bitmap getBitmapFromResources(Context ctx, String side,String message_view, String game_name) {

		Bitmap icon = null;

		try {
			Log.i("Unity", "attempting to find message_view resource ID dynamically...");
			int assetId = ctx.getResources().getIdentifier("push_img_" + side + "_" + message_view + "_" + game_name, "drawable", ctx.getPackageName());
			Log.i("Unity", "resource ID: " + assetId);

			if(assetId > 0) {
				icon = BitmapFactory.decodeResource(ctx.getResources(), assetId);
				Log.i("Unity", "found message_view " + side + " icon: " + icon);
			}
		} catch (Exception e) {
			Log.i("Unity", "Exception loading message_view icon via asset ID: " + e);
		}
		return icon;
	}
}
