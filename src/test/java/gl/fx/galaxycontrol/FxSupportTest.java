/*
 * Drives the fxSupport singleton inside a Robolectric activity and checks what it passes on: to
 * AppsFlyer, to started intents and dialogs, to Play Games requests, snapshots and quests, to ADM,
 * and to the game through UnityPlayer.sentMessages. Each test starts from launch, which routes
 * background tasks onto one worker thread, builds the activity, fetches the singleton and clears
 * the message list. Results that fxSupport posts back to the main thread are only seen after the
 * main looper is idled, and sent does this before reading messages. Calls here that await Play
 * Games results run on the worker, not on the test thread.
 */
package gl.fx.galaxycontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;

import com.amazon.device.messaging.ADM;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;
import com.ixsafen.PlayGameServicesPlugin;
import com.unity3d.player.UnityPlayer;

import es.calrerio.customunityactivity.FxGamesCustomActivity;
import gl.fx.unity_android_library.fxAmazonSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FxSupportTest {
    /**
     * Launched anew before each test; started intents and activity results are read and delivered
     * through its shadow.
     */
    private Activity activity;
    /**
     * Comes from fxSupport.instance(), so state it keeps can outlive a test; the ADM test clears
     * its adm_instance for that reason.
     */
    private fxSupport support;
    /** Play services refuse to block the main thread: background work runs here, one task at a time. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void launch() {
        // Each task is submitted to worker and waited for, so its work has finished when the
        // calling code continues; a failure inside the task is rethrown as an AssertionError so it
        // fails the test instead of being lost on the other thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            try {
                worker.submit(task).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // setup() takes the activity through creation, start and resume, so fxSupport has a live
        // activity to start intents from.
        activity = Robolectric.buildActivity(FxGamesCustomActivity.class).setup().get();
        support = fxSupport.instance();
        // Builds the Play Games client before any test uses it;
        // playServicesClientIsBuiltIntoTheHelper checks the APIs and scope it registers.
        support.initializeGooglePlayServicesBuilder();
        // Launching may already have sent messages, so clearing them leaves each test seeing only
        // its own.
        UnityPlayer.sentMessages.clear();
    }

    /** Parameters of the messages that reached object.method, oldest first. */
    private static List<String> sent(String object, String method) {
        // Idling the main looper first runs the callbacks fxSupport posted there, so their
        // messages are in the list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each entry is {object, method, parameter}; only the parameters of matching entries are
        // kept, so an empty list means nothing reached that target.
        List<String> params = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages)
            if (m[0].equals(object) && m[1].equals(method))
                params.add(m[2]);
        return params;
    }

    private Intent startedChooserTarget() {
        // Share and email are started wrapped in a chooser; the intent the user would pick from is
        // held in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void appsFlyerGetsUserCurrencyAndEvents() {
        // Each value is checked against what AppsFlyerLib recorded; the event is read as the last
        // one in its list, so events left by earlier tests do not matter.
        support.setAppsFlyerUserId("u1");
        support.setAppsFlyerCurrency("EUR");
        support.sendAppsFlyerEvent("purchase", "4.99");
        assertEquals("u1", AppsFlyerLib.appUserId);
        assertEquals("EUR", AppsFlyerLib.currencyCode);
        assertArrayEquals(new String[] { "purchase", "4.99" }, AppsFlyerLib.events.get(AppsFlyerLib.events.size() - 1));
    }

    @Test
    public void shareAndEmailGoThroughTheChooser() throws Exception {
        // The shared string travels as EXTRA_TEXT of the wrapped intent.
        support.shareString("Share", "Join my fleet");
        assertEquals("Join my fleet", startedChooserTarget().getStringExtra(Intent.EXTRA_TEXT));

        // The last argument is written to a file named galaxycontrol_log_attachment.txt and
        // attached through EXTRA_STREAM; the test reads it back as UTF-8.
        support.composeEmail("Mail", "a@b.c", "Bug", "It broke", "log line");
        Intent mail = startedChooserTarget();
        assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File attachment = new File(files.get(0).getPath());
        assertEquals("galaxycontrol_log_attachment.txt", attachment.getName());
        assertEquals("log line", new String(Files.readAllBytes(attachment.toPath()), "UTF-8"));

        // With empty subject, body and log, the mail intent carries none of the three extras, so
        // nothing is attached.
        support.composeEmail("Mail", "a@b.c", "", "", "");
        Intent bare = startedChooserTarget();
        assertFalse(bare.hasExtra(Intent.EXTRA_SUBJECT) || bare.hasExtra(Intent.EXTRA_TEXT) || bare.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void odinHomeScreenshotAndDebugLog() {
        // getOdin derives its value from the Android ID; with the ID pinned to abc the
        // 40-hex-character result is fixed, so any change in how it is derived fails here.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", support.getOdin());

        // Moving the game to the background is done by starting the home screen.
        support.sendToBackground();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The screenshot path is only passed on to the game as the parameter of TakeScreenshot.
        support.TakeScreenshot("/sdcard/shot.png");
        assertEquals(Arrays.asList("/sdcard/shot.png"), sent("fxSupportManager.Singleton", "TakeScreenshot"));

        // LogDebug writes to the Unity tag only while DEBUG_MODE is set, with a [DEBUG] prefix;
        // the flag is static, so it is put back to false before the asserts, where a failure would
        // otherwise leave it on for later tests.
        fxSupport.LogDebug("hidden");
        fxSupport.DEBUG_MODE = true;
        fxSupport.LogDebug("shown");
        fxSupport.DEBUG_MODE = false;
        assertEquals("[DEBUG] shown", ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg);
        assertFalse(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.contains("hidden")));
    }

    @Test
    public void eachReviewButtonSendsItsMessageAndDismisses() {
        // Button order is Yes, Later, Never; loop index i picks the message expected for the i-th
        // button.
        String[] messages = { "askForReviewWillOpenMarket", "askForReviewRemindMeLater", "askForReviewDontAskAgain" };
        for (int i = 0; i < 3; i++) {
            // A fresh dialog is opened for each round because every click dismisses the previous
            // one.
            support.askForReviewNow("Rate", "Like it?", "Yes", "Later", "Never");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The buttons sit at indexes 2, 3 and 4 of the dialog layout's first child, in the
            // same order as the labels passed in.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            ((Button) buttons.getChildAt(2 + i)).performClick();
            // The list is not cleared between rounds, but each round asks for a different method,
            // so exactly one match is expected every time.
            assertEquals(1, sent("fxSupportManager.Singleton", messages[i]).size());
            assertFalse(dialog.isShowing());
        }
        // Only Yes starts an activity, a market link for this package; the null after it shows
        // that Later and Never started nothing.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=gl.fx.galaxycontrol", market.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playServicesClientIsBuiltIntoTheHelper() {
        // The helper's client must have both the Games and Drive APIs and the Drive app folder
        // scope.
        assertTrue(PlayGameServicesPlugin.instance().helper.getApiClient().apis.containsAll(Arrays.asList(Games.API, Drive.API)));
        assertTrue(PlayGameServicesPlugin.instance().helper.getApiClient().scopes.contains(Drive.SCOPE_APPFOLDER));
    }

    @Test
    public void giftIsSentAndItsResultReported() {
        // A gift is a Play Games send-request whose payload bytes are the item name, with type 1.
        support.sendGift("gold", "Have some gold");
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Requests.ACTION_SEND_REQUEST, send.getAction());
        assertArrayEquals("gold".getBytes(), send.getByteArrayExtra("data"));
        assertEquals(1, send.getIntExtra("type", 0));

        // Neither result code 10007 nor a cancel gives android_GotGiftSent; only the RESULT_OK for
        // the third gift does, once.
        shadowOf(activity).receiveResult(send, 10007, null);
        support.sendGift("gold", "again");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(sent("SocialAPI.Singleton", "android_GotGiftSent").isEmpty());
        support.sendGift("gold", "once more");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(1, sent("SocialAPI.Singleton", "android_GotGiftSent").size());
    }

    @Test
    public void giftsAreLoadedAsJsonAndInboundAccepted() throws Exception {
        // One inbound request from Friend to Me and one outbound from Me to Friend.
        Player me = new Player("p1", "Me");
        Player friend = new Player("p2", "Friend");
        Games.Requests.add(Requests.REQUEST_DIRECTION_INBOUND, new GameRequest("in1", friend, Arrays.asList(me), 1, "a".getBytes(), 1, 2));
        Games.Requests.add(Requests.REQUEST_DIRECTION_OUTBOUND, new GameRequest("out1", me, Arrays.asList(friend), 2, "b".getBytes(), 3, 4));
        // getGifts sends two android_GotRequests messages, outbound first and inbound second, each
        // a JSON object holding one array.
        support.getGifts();
        List<String> got = sent("SocialAPI.Singleton", "android_GotRequests");
        // Each request is flattened to RequestId, Sender as a player id, Recipients as player
        // objects with DisplayName, and Data.
        JSONObject outbound = new JSONObject(got.get(0)).getJSONArray("outbound").getJSONObject(0);
        assertEquals("out1", outbound.getString("RequestId"));
        assertEquals("p1", outbound.getString("Sender"));
        assertEquals("Friend", outbound.getJSONArray("Recipients").getJSONObject(0).getString("DisplayName"));
        JSONObject inbound = new JSONObject(got.get(1)).getJSONArray("inbound").getJSONObject(0);
        assertEquals("in1", inbound.getString("RequestId"));
        // The payload bytes come out as encoded text ending in a newline, not as raw bytes.
        assertEquals("YQ==\n", inbound.getString("Data"));

        UnityPlayer.sentMessages.clear();
        // A load failing with STATUS_NETWORK_ERROR_NO_DATA still sends both messages, each with an
        // empty array, so the game still hears back; the status is reset at once because
        // Games.Requests is static.
        Games.Requests.loadStatusCode = GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA;
        support.getGifts();
        Games.Requests.loadStatusCode = GamesStatusCodes.STATUS_OK;
        assertEquals(Arrays.asList("{\"outbound\":[]}", "{\"inbound\":[]}"), sent("SocialAPI.Singleton", "android_GotRequests"));

        UnityPlayer.sentMessages.clear();
        // On a further load the inbound request is gone, which is how the test sees that the first
        // load accepted it.
        support.getGifts();
        assertEquals(0, new JSONObject(sent("SocialAPI.Singleton", "android_GotRequests").get(1)).getJSONArray("inbound").length());
    }

    @Test
    public void snapshotSavedThenLoadedReachesTheGame() {
        // The save goes through background tasks; idling afterwards lets the results they posted
        // to the main thread finish.
        support.saveSnapshot("level=7", "slot1");
        shadowOf(Looper.getMainLooper()).idle();
        SnapshotMetadata saved = Games.Snapshots.getSaved("slot1").getMetadata();
        // The slot name is stored as the description, and the attached cover image has a longer
        // side of 640 pixels whichever way it is oriented.
        assertEquals("slot1", saved.getDescription());
        Bitmap cover = saved.getCoverImage();
        assertEquals(640, Math.max(cover.getWidth(), cover.getHeight()));

        // Loading hands the stored text to the game as a galaxycontrol URL after data=, without
        // escaping, and closes the snapshot afterwards.
        support.loadFromSnapshot("slot1");
        assertEquals(Arrays.asList("galaxycontrol://?data=level=7"), sent("URLSchemeManager.Singleton", "update"));
        assertFalse(Games.Snapshots.isOpen("slot1"));

        // A RESULT_OK for request code 9001 from the snapshot selection screen, carrying the
        // metadata, loads that snapshot and sends a second update.
        Intent picked = new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, saved);
        Intent picker = new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT");
        activity.startActivityForResult(picker, 9001);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals(2, sent("URLSchemeManager.Singleton", "update").size());
    }

    /**
     * A conflicting copy of the named slot, modified at the given time, holding the bytes theirs.
     */
    private static Snapshot theirs(String name, long modified) {
        return new Snapshot(new SnapshotMetadata(name, modified), "theirs".getBytes());
    }

    private Snapshot resolved(String name) throws Exception {
        // Opens the slot with conflict resolution on and hands the result to
        // processSnapshotOpenResult with 0 as its second argument; both run on worker because
        // await blocks.
        return worker.submit(() -> support.processSnapshotOpenResult(Games.Snapshots.open(null, name, true).await(), 0)).get();
    }

    @Test
    public void conflictsResolveToTheNewestAndGiveUpAfterThreeTries() throws Exception {
        // A conflict whose copy is a second newer than now wins, and the resolved snapshot is that
        // very object.
        Snapshot newer = theirs("c1", System.currentTimeMillis() + 1000);
        Games.Snapshots.stageConflict(newer);
        assertSame(newer, resolved("c1"));

        // Four conflicts are queued for c2, one more than the three tries, so one is still pending
        // when resolution gives up and returns null.
        for (int i = 0; i < 3; i++)
            Games.Snapshots.stageConflict(theirs("c2", i));
        Games.Snapshots.stageConflict(theirs("c2", 3));
        assertNull(resolved("c2"));
    }

    @Test
    public void savesWriteTheirOwnDataOverAConflictAndSkipAnUnresolvedOne() {
        // The same two setups for saving: c4 resolves to the newer copy, while c5 stays conflicted
        // after four conflicts.
        Snapshot newer = theirs("c4", System.currentTimeMillis() + 1000);
        Games.Snapshots.stageConflict(newer);
        support.saveSnapshot("mine", "c4");
        for (int i = 0; i < 4; i++)
            Games.Snapshots.stageConflict(theirs("c5", i));
        support.saveSnapshot("lost", "c5");
        shadowOf(Looper.getMainLooper()).idle();

        // The resolved copy is the one written, now holding mine and the c4 description; c5's
        // saved copy keeps theirs because its save was skipped.
        assertSame(newer, Games.Snapshots.getSaved("c4"));
        assertEquals("mine", new String(newer.readFully()));
        assertEquals("c4", newer.getMetadata().getDescription());
        assertEquals("theirs", new String(Games.Snapshots.getSaved("c5").readFully()));
    }

    @Test
    public void failedSnapshotLoadSendsNothing() {
        // A single conflict staged for c3 is enough for this load to end with no update message.
        Games.Snapshots.stageConflict(theirs("c3", 1));
        support.loadFromSnapshot("c3");
        assertTrue(sent("URLSchemeManager.Singleton", "update").isEmpty());
    }

    @Test
    public void questsAreSentWithShiftedStates() throws Exception {
        // Quests are read back in the order added; ids, description and expiry are expected as the
        // fixtures hold them.
        Games.Quests.add(new Quest("q1", "Raid", "Win 3", "icon", "banner", 3, 10, 20, 15,
                new Milestone("m1", "e1", 5, 2, 3, "gold".getBytes("UTF-8"))));
        Games.Quests.add(new Quest("q2", "Scout", "Fly", "i", "b", 1, 0, 0, 0, new Milestone("m2", "e2", 1, 0, 1, new byte[0])));
        support.loadQuests();
        JSONArray quests = new JSONArray(sent("SocialAPI.Singleton", "android_allQuestsLoaded").get(0));

        JSONObject raid = quests.getJSONObject(0);
        assertEquals("q1", raid.getString("questId"));
        assertEquals("Win 3", raid.getString("questDescription"));
        // States are not copied through as built: the expected values here are the shifted ones
        // the test name refers to.
        assertEquals(2, raid.getInt("state"));
        assertEquals(20, raid.getLong("expirationTimestamp"));
        JSONObject milestone = raid.getJSONObject("currentMilestone");
        assertEquals(2, milestone.getInt("state"));
        // The milestone's questId holds its event id e1, not the quest id q1, and its reward bytes
        // are given as UTF-8 text.
        assertEquals("e1", milestone.getString("questId"));
        assertEquals("gold", milestone.getString("rewardData"));
        assertEquals(0, quests.getJSONObject(1).getJSONObject("currentMilestone").getInt("state"));
    }

    @Test
    public void admSendsAnExistingIdOrRegistersOnce() throws Exception {
        // The instance field on fxSupport and the private static one in fxAmazonSupport are both
        // cleared, and ADM's static state reset, so this test starts unregistered whatever ran
        // before.
        support.adm_instance = null;
        Field amazon = fxAmazonSupport.class.getDeclaredField("adm_instance");
        amazon.setAccessible(true);
        amazon.set(null, null);
        ADM.registrationId = null;
        ADM.registerRequests = 0;

        // Without a registration id, two initializeADM calls ask ADM to register only once and
        // send nothing to the game.
        support.initializeADM();
        support.initializeADM();
        assertEquals(1, ADM.registerRequests);
        assertTrue(sent("AmazonHelper.Singleton", "__java_onAdmIDReceived").isEmpty());

        // Once ADM has an id, two calls of the static fxAmazonSupport.initializeADM send it to
        // AmazonHelper once and do not register again.
        ADM.registrationId = "amzn1.adm";
        fxAmazonSupport.initializeADM();
        fxAmazonSupport.initializeADM();
        assertEquals(Arrays.asList("amzn1.adm"), sent("AmazonHelper.Singleton", "__java_onAdmIDReceived"));
        assertEquals(1, ADM.registerRequests);
    }

    @Test
    public void freeDiskSpaceIsWholeMegabytesOfTheDataDirectory() {
        // The data directory gets 1000000 blocks in all, with 500000 free and 500000 available.
        ShadowStatFs.registerStats(activity.getApplicationInfo().dataDir, 1000000, 500000, 500000);
        // Free space is available blocks times block size in whole megabytes; with 4096-byte
        // blocks, say, 2048000000 bytes would truncate to 1953. The long literal keeps the product
        // from overflowing int.
        assertEquals(500000L * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, fxSupport.getFreeDiskSpace());
    }
}
