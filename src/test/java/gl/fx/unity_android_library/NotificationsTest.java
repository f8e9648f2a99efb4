/*
 * Fires alarm and push broadcasts at the library's receivers under Robolectric and checks the
 * notifications posted, the channels created and the messages sent to the game. alarm delivers an
 * explicit broadcast to fxAlarmManagerReceiver, and push sends one with the RECEIVE action; both
 * idle the main looper so the receiver's work is done before the asserts. Every extras bundle
 * comes from bundle, which adds requestCode 7. setUp clears the sent messages and the current
 * activity, so the game counts as not running unless a test launches FxGamesCustomActivity.
 */
package gl.fx.unity_android_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import es.calrerio.customunityactivity.FxGamesCustomActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        // The shadow exposes posted notifications by id and lets a test turn notifications off.
        notifications = shadowOf(manager);
        UnityPlayer.sentMessages.clear();
        // Push handling sends to the game only when an activity is current; with null here, pushes
        // post notifications instead.
        UnityPlayer.currentActivity = null;
    }

    /** Delivers the alarm broadcast with these extras to fxAlarmManagerReceiver. */
    private Notification alarm(Bundle extras, int id) {
        // An explicit component, so only fxAlarmManagerReceiver gets it; null extras leave the
        // intent with no bundle at all.
        Intent intent = new Intent(app, fxAlarmManagerReceiver.class);
        if (extras != null)
            intent.putExtras(extras);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was posted under that id.
        return notifications.getNotification(id);
    }

    private static Bundle bundle(String... keyValues) {
        Bundle b = new Bundle();
        // requestCode 7 is the id the alarm tests look their notification up under; with no
        // display_dot it also names the channel, as channel 7 shows.
        b.putInt("requestCode", 7);
        for (int i = 0; i < keyValues.length; i += 2)
            b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    private void push(Bundle extras) {
        // An implicit broadcast with the push RECEIVE action, reaching whichever receiver declares
        // it.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmPostsTheFullNotification() {
        // display_dot names the channel and display_dot_name titles it; game_name galaxycontrol
        // selects the custom layouts; data is passed to the tap intent.
        Bundle b = bundle("title", "Fleet ready", "subtitle", "Come back", "tickerText", "tick", "buttonText", "Play",
                "display_dot", "events", "display_dot_name", "Events", "game_name", "galaxycontrol", "data", "{\"k\":1}");
        // The progress values set a progress bar; only its maximum is checked.
        b.putInt("progressMax", 10);
        b.putInt("progressCurrent", 3);
        Notification n = alarm(b, 7);

        assertEquals("Fleet ready", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("tick", n.tickerText.toString());
        // buttonText becomes an action with the arrow icon.
        assertEquals(R.drawable.icon_arrow, n.actions[0].getIcon().getResId());
        assertEquals("Play", n.actions[0].title.toString());
        assertEquals(10, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("events", n.getChannelId());
        assertEquals("Events", manager.getNotificationChannel("events").getName().toString());
        assertEquals(gl.fx.galaxycontrol.R.layout.notification_galaxycontrol, n.contentView.getLayoutId());
        assertEquals(gl.fx.galaxycontrol.R.layout.big_notification_galaxycontrol, n.bigContentView.getLayoutId());

        // Tapping opens FxGamesCustomActivity, with the data string passed through unchanged as
        // notificationData.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FxGamesCustomActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"k\":1}", tap.getStringExtra("notificationData"));
    }

    /** The defaults that the receiver chose last; on O and later the channel carries them out. */
    private static String chosenDefaults() {
        // Scans every Unity log line and keeps the last match, so the value comes from the most
        // recent alarm; 35 is the length of the prefix.
        String chosen = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith("using notification defaults value: "))
                chosen = item.msg.substring(35);
        return chosen;
    }

    @Test
    public void soundAndVibrateFollowTheKeysAndThePermission() {
        // With neither sound nor vibrate, the channel, named 7 after the request code, still
        // vibrates and uses ringtone audio.
        alarm(bundle(), 7);
        NotificationChannel neither = manager.getNotificationChannel("7");
        assertTrue(neither.shouldVibrate());
        assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE, neither.getAudioAttributes().getUsage());

        // vibrate=1 chooses defaults 2 and a channel with vibration and no sound; sound=1 chooses
        // 1, with no vibration and ringtone audio.
        Bundle vibrate = bundle("vibrate", "1", "display_dot", "vibrate");
        alarm(vibrate, 7);
        assertEquals("2", chosenDefaults());
        assertTrue(manager.getNotificationChannel("vibrate").shouldVibrate());
        assertNull(manager.getNotificationChannel("vibrate").getSound());

        alarm(bundle("sound", "1", "display_dot", "sound"), 7);
        assertEquals("1", chosenDefaults());
        assertFalse(manager.getNotificationChannel("sound").shouldVibrate());
        assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE, manager.getNotificationChannel("sound").getAudioAttributes().getUsage());

        // Emptying the requested permissions removes vibrate permission, so the same vibrate
        // bundle falls back to 1; only the logged choice is checked because channel vibrate
        // already exists from above and is kept as it was.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        alarm(vibrate, 7);
        assertEquals("1", chosenDefaults());
    }

    @Test
    public void existingChannelIsLeftAsItIsAndUsed() {
        // A channel made beforehand, with another name, low importance and vibration.
        NotificationChannel old = new NotificationChannel("events", "Old name", NotificationManager.IMPORTANCE_LOW);
        old.enableVibration(true);
        manager.createNotificationChannel(old);

        // The notification uses it, but neither the new name nor the sound-only request changes
        // it.
        Notification n = alarm(bundle("sound", "1", "display_dot", "events", "display_dot_name", "New name"), 7);
        assertEquals("events", n.getChannelId());
        assertEquals("Old name", manager.getNotificationChannel("events").getName().toString());
        assertTrue(manager.getNotificationChannel("events").shouldVibrate());
    }

    @Test
    public void iconsByNameAndNoCustomViewsWithoutImages() {
        // Icons are looked up by drawable name in the app's resources; a game_name other than
        // galaxycontrol leaves both custom views unset.
        Notification n = alarm(bundle("smallIcon", "gift_icon", "largeIcon", "gift_icon", "game_name", "othergame"), 7);
        assertEquals(gl.fx.galaxycontrol.R.drawable.gift_icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertNull(n.contentView);
        assertNull(n.bigContentView);
    }

    @Test
    public void nullBundleOrBlockedNotificationsPostNothing() {
        // A null bundle posts nothing under 101, and with notifications disabled a valid alarm
        // posts nothing either, so no notification exists at all.
        alarm(null, 101);
        notifications.setNotificationsEnabled(false);
        alarm(bundle("title", "x"), 7);
        assertEquals(0, notifications.size());
    }

    @Test
    public void pushWhileTheGameRunsGoesToTheGameAsJson() throws Exception {
        // Launching the activity makes the game count as running; its launch messages are then
        // cleared.
        Robolectric.buildActivity(FxGamesCustomActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        // The push goes to GoogleCloudMessagingManager as a JSON object of its extras, and no
        // notification is posted.
        push(bundle("title", "Attack!"));

        String[] message = UnityPlayer.sentMessages.get(0);
        assertEquals("GoogleCloudMessagingManager.Singleton", message[0]);
        assertEquals("Attack!", new JSONObject(message[2]).getString("title"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void pushWithoutTheGamePostsUnderItsNotificationId() throws Exception {
        // notificationId 55 sets the id, and the tap intent carries the whole push as JSON in
        // notificationData.
        push(bundle("title", "Attack!", "notificationId", "55"));
        Notification n = notifications.getNotification(55);
        assertEquals("Attack!", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("Attack!", new JSONObject(tap.getStringExtra("notificationData")).getString("title"));

        // A non-numeric id such as abc falls back to 0.
        push(bundle("title", "x", "notificationId", "abc"));
        assertEquals("x", notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushPrefsAlternateKeyAndDefaultValueGiveTheId() {
        // PushPrefs maps notificationId to another extra key, nid, and gives 88 when neither key
        // is present.
        app.getSharedPreferences("PushPrefs", 0).edit()
                .putString("alternateKey.notificationId", "nid").putString("defaultValue.notificationId", "88").commit();
        // nid 77 becomes the id.
        push(bundle("title", "alt", "nid", "77"));
        assertEquals("alt", notifications.getNotification(77).extras.getString(Notification.EXTRA_TITLE));
        // With neither nid nor notificationId, the default 88 is used.
        push(bundle("title", "default"));
        assertEquals("default", notifications.getNotification(88).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void nullSendErrorAndDeletedPushesAreDropped() {
        // A REGISTRATION broadcast, and RECEIVE pushes of type send_error or deleted_messages,
        // post nothing and send nothing to the game.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtras(bundle("title", "x")));
        push(bundle("message_type", "send_error"));
        push(bundle("message_type", "deleted_messages"));
        assertEquals(0, notifications.size());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void lowMemoryReachesTheGameAndPushActionShowsToast() {
        // Low memory reaches the GIApp object as native_onLowMemory with parameter 1.
        app.onLowMemory();
        assertEquals("GIApp native_onLowMemory 1", String.join(" ", UnityPlayer.sentMessages.get(0)));

        // Any RECEIVE push, even a dropped send_error one, shows the RECEIVE MESSAGE toast.
        push(bundle("message_type", "send_error"));
        assertEquals("RECEIVE MESSAGE", ShadowToast.getTextOfLatestToast());
    }
}
