/*
 * Robolectric tests that drive the Facebook plug-in against a launched FxGamesCustomActivity. A
 * typical test calls a plug-in method, answers the activity that method started for a result, runs
 * the main looper, and then checks both the started intent's extras and the last text sent to
 * FacebookManager.Singleton. The plug-in is one shared instance, and sentMessages, the logged
 * events and the current token are static, so every test resets them before its launch.
 */
package com.ixsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.widget.FacebookDialog;
import com.unity3d.player.UnityPlayer;

import es.calrerio.customunityactivity.FxGamesCustomActivity;
import gl.fx.galaxycontrol.fxSupport;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest {
    private ActivityController<FxGamesCustomActivity> controller;
    private Activity activity;
    private FacebookPlugin plugin;

    /**
     * The static lists are cleared before the activity is built, because building it already logs
     * activateApp, and appEventsReachTheLoggerAndFollowTheActivity expects to find that entry.
     */
    @Before
    public void launch() {
        UnityPlayer.sentMessages.clear();
        AppEventsLogger.logged.clear();
        // This drops any token an earlier test left, so each test starts with no valid session.
        AccessToken.setCurrentAccessToken(null);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("galaxycontrol://launch"));
        controller = Robolectric.buildActivity(FxGamesCustomActivity.class, launch).setup();
        activity = controller.get();
        plugin = FacebookPlugin.instance();
    }

    /** The text of the last message the game's Facebook manager got for method, or null. */
    private static String sent(String method) {
        // The loop does not stop at the first match, so the latest message wins: after loginFailed
        // "canceled" and then "no network", it returns "no network". It returns null if the method
        // was never sent.
        String text = null;
        for (String[] m : UnityPlayer.sentMessages)
            if (m[0].equals("FacebookManager.Singleton") && m[1].equals(method))
                text = m[2];
        return text;
    }

    /** The Facebook side answers the activity it started last with resultCode and data. */
    private Intent answer(int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // This takes the oldest pending start-for-result off the queue, so each call answers a
        // different launch. It throws a NullPointerException if nothing was started.
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, resultCode, data);
        // Runs whatever the result handling posted to the main looper before the test inspects the
        // messages.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void loginOpensSessionWithItsToken() {
        plugin.loginWithReadPermissions(new String[] { "email" });
        // The answer carries the token, the user and the granted permissions.
        // getSessionPermissions later reports this granted list, not the requested one.
        Intent login = answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok1").putExtra("user_id", "u1")
                .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList("public_profile", "email"))));

        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        assertEquals(Arrays.asList("email"), login.getStringArrayListExtra("permissions"));
        assertEquals("tok1", sent("sessionOpened"));
        assertTrue(plugin.isSessionValid());
        assertEquals("tok1", plugin.getAccessToken());
        assertEquals("[\"public_profile\",\"email\"]", plugin.getSessionPermissions());

        plugin.logout();
        assertFalse(plugin.isSessionValid());

        plugin.loginWithPublishPermissions(new String[] { "publish_actions" });
        // A publish login marks its intent with permission_type "publish"; cancelling it here only
        // takes it off the queue.
        assertEquals("publish", answer(Activity.RESULT_CANCELED, null).getStringExtra("permission_type"));
    }

    @Test
    public void cancelledOrFailedLoginSendsLoginFailed() {
        // An empty permission array is still enough to start a login.
        plugin.loginWithReadPermissions(new String[0]);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("canceled", sent("loginFailed"));

        plugin.loginWithReadPermissions(new String[0]);
        // RESULT_OK alone is not a success: an "error" extra turns the answer into a failure whose
        // text is that error.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        assertEquals("no network", sent("loginFailed"));
        assertFalse(plugin.isSessionValid());

        // The messages are cleared first so the check sees only what logout sends, which is
        // nothing while no session is open.
        UnityPlayer.sentMessages.clear();
        plugin.logout();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void withoutSessionPermissionsAreEmptyAndTokenBlank() {
        // With no session, the permissions are an empty JSON array and the token is an empty
        // string rather than null.
        assertEquals("[]", plugin.getSessionPermissions());
        assertEquals("", plugin.getAccessToken());
    }

    @Test
    public void loginBehaviorKeepsEarlierOnUnknownAndAudienceFallsBackToNone() {
        // SUPPRESS_SSO maps to WEB_ONLY, and the unknown name that follows leaves WEB_ONLY in
        // place.
        plugin.setSessionLoginBehavior("SUPPRESS_SSO");
        plugin.setSessionLoginBehavior("whatever");
        assertEquals(LoginBehavior.WEB_ONLY, LoginManager.getInstance().getLoginBehavior());
        plugin.setSessionLoginBehavior("SSO_ONLY");
        assertEquals(LoginBehavior.NATIVE_ONLY, LoginManager.getInstance().getLoginBehavior());

        plugin.setDefaultAudience("OnlyMe");
        assertEquals(DefaultAudience.ONLY_ME, LoginManager.getInstance().getDefaultAudience());
        // Unlike the login behavior, an unknown audience name does not keep the earlier ONLY_ME
        // but falls back to NONE.
        plugin.setDefaultAudience("whatever");
        assertEquals(DefaultAudience.NONE, LoginManager.getInstance().getDefaultAudience());
    }

    @Test
    public void shareDialogSharesTheLinkAndReportsThePost() {
        // The JSON keys contentURL and title reach the dialog's intent as the extras link and
        // title.
        plugin.showFacebookShareDialog("{\"contentURL\":\"https://example.org/g\",\"title\":\"Play\"}");
        Intent share = answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));

        assertEquals("https://example.org/g", share.getStringExtra("link"));
        assertEquals("Play", share.getStringExtra("title"));
        // The dialog's result extras come back to the game as a JSON object.
        assertEquals("{\"post_id\":\"p1\"}", sent("shareDialogSucceeded"));

        // Unparsable JSON still opens a dialog, only without extras, and cancelling it sends
        // "canceled" as shareDialogFailed.
        plugin.showFacebookShareDialog("not json");
        Intent empty = answer(Activity.RESULT_CANCELED, null);
        assertTrue(empty.getExtras() == null || empty.getExtras().isEmpty());
        assertEquals("canceled", sent("shareDialogFailed"));
    }

    @Test
    public void appInviteDialogReportsItsResult() {
        // A null second argument is allowed, and the link arrives as the app_link_url extra.
        plugin.showAppInviteDialog("https://example.org/app", null);
        Intent invite = answer(Activity.RESULT_OK, new Intent().putExtra("didComplete", true));

        assertEquals("https://example.org/app", invite.getStringExtra("app_link_url"));
        // The boolean result extra stays a JSON boolean and does not become the text "true".
        assertEquals("{\"didComplete\":true}", sent("shareDialogSucceeded"));

        // Without a link, no dialog is started at all.
        plugin.showAppInviteDialog(null, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void gameRequestDialogPassesFieldsAndSendsRecipientsAsArray() throws Exception {
        // The field names map to different extra names: objectId to object_id, recipients to to,
        // recipientSuggestions to suggestions.
        plugin.showGameRequestDialog("{\"title\":\"T\",\"message\":\"M\",\"data\":\"d\",\"objectId\":\"o\",\"actionType\":\"AskFor\","
                + "\"recipients\":[\"a\",\"b\"],\"recipientSuggestions\":[\"c\"]}");
        Intent request = answer(Activity.RESULT_OK, new Intent().putExtra("request", "r1")
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("a", "b"))));

        assertEquals("M", request.getStringExtra("message"));
        assertEquals("o", request.getStringExtra("object_id"));
        // The action type is sent upper-cased, so AskFor becomes ASKFOR.
        assertEquals("ASKFOR", request.getStringExtra("action_type"));
        assertEquals(Arrays.asList("a", "b"), request.getStringArrayListExtra("to"));
        assertEquals(Arrays.asList("c"), request.getStringArrayListExtra("suggestions"));
        JSONObject succeeded = new JSONObject(sent("gameDialogSucceeded"));
        assertEquals("r1", succeeded.getString("request"));
        // The recipients come back in gameDialogSucceeded as a JSON array, not as a joined string.
        assertEquals("[\"a\",\"b\"]", succeeded.getJSONArray("to").toString());

        // Send and Turn are passed on upper-cased like AskFor, while Gift leaves no action_type
        // extra; every answer here fails with "declined".
        for (String action : new String[] { "Send", "Turn", "Gift" }) {
            plugin.showGameRequestDialog("{\"actionType\":\"" + action + "\"}");
            Intent started = answer(Activity.RESULT_OK, new Intent().putExtra("error", "declined"));
            assertEquals(action.equals("Gift") ? null : action.toUpperCase(), started.getStringExtra("action_type"));
        }
        // Only the last of the three failures is read, since sent keeps the latest message.
        assertEquals("declined", sent("gameDialogFailed"));
    }

    @Test
    public void graphRequestAnswersFromTheServer() {
        // This sets the reply the server gives for each path; any other path is answered as
        // unknown.
        GraphRequest.setServerResponse("me", "{\"id\":\"42\"}");
        GraphRequest.setServerResponse("me/friends", "[{\"id\":\"7\"}]");
        // A lower-case method name is accepted, and the parameters go along as JSON.
        plugin.graphRequest("me", "get", "{\"fields\":\"id\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"id\":\"42\"}", sent("graphRequestCompleted"));

        plugin.graphRequest("me/friends", "GET", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // A reply that is a JSON array is passed on exactly as the server sent it.
        assertEquals("[{\"id\":\"7\"}]", sent("graphRequestCompleted"));

        plugin.graphRequest("nowhere", "POST", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // For an unknown path, the error text goes to graphRequestFailed instead.
        assertEquals("Unknown path components: /nowhere", sent("graphRequestFailed"));

        UnityPlayer.sentMessages.clear();
        // PATCH is neither completed nor failed, so no message of any kind reaches the game.
        plugin.graphRequest("me", "PATCH", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void appEventsReachTheLoggerAndFollowTheActivity() {
        // The launch in @Before has already logged exactly one activateApp.
        assertEquals(Arrays.asList("activateApp"), AppEventsLogger.logged);
        AppEventsLogger.logged.clear();
        plugin.logEvent("level_up");
        plugin.logEventWithParameters("spend", "{\"item\":\"ship\"}");
        plugin.logEventAndValueToSum("score", 5);
        plugin.logEventAndValueToSumWithParameters("score", 2, "broken");
        plugin.logPurchaseEvent(1.5, "EUR");
        // Each entry reads: name, then the value to sum, then the parameters printed as a Bundle;
        // a purchase reads amount and currency. The unparsable "broken" parameters still log, as
        // an empty Bundle, and the integers 5 and 2 appear as doubles.
        assertEquals(Arrays.asList("level_up", "spend Bundle[{item=ship}]", "score 5.0", "score 2.0 Bundle[{}]", "purchase 1.5 EUR"),
                AppEventsLogger.logged);

        AppEventsLogger.logged.clear();
        // A pause followed by a resume logs deactivateApp and then activateApp, in that order.
        controller.pause().resume();
        assertEquals(Arrays.asList("deactivateApp", "activateApp"), AppEventsLogger.logged);
    }

    @Test
    public void appEventsBeforeOnCreateOnlyLog() {
        AppEventsLogger.logged.clear();
        // This plug-in is built directly rather than through instance() and stands for calls made
        // before onCreate; none of its five event calls reaches the logger.
        FacebookPlugin early = new FacebookPlugin();
        early.logEvent("a");
        early.logEventWithParameters("b", "{}");
        early.logEventAndValueToSum("c", 1);
        early.logEventAndValueToSumWithParameters("d", 1, "{}");
        early.logPurchaseEvent(1, "USD");
        assertTrue(AppEventsLogger.logged.isEmpty());
    }

    @Test
    public void appLaunchUrlFollowsLaunchThenNewIntent() {
        assertEquals("galaxycontrol://launch", plugin.getAppLaunchUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("galaxycontrol://later")));
        assertEquals("galaxycontrol://later", plugin.getAppLaunchUrl());
        // A new intent with no data keeps the earlier URL rather than clearing it.
        controller.newIntent(new Intent());
        assertEquals("galaxycontrol://later", plugin.getAppLaunchUrl());
    }

    @Test
    public void initLogsKeyHashOfEachSignature() {
        // Gives the package two signatures, so init(true) has two key hashes to log.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] { new Signature("0102"), new Signature("0304") };
        // The log is cleared so that only lines written by init are counted.
        ShadowLog.clear();
        plugin.init(true);
        long hashes = ShadowLog.getLogsForTag("Prime31").stream().filter(l -> l.msg.startsWith("your keyhash")).count();
        assertEquals(2, hashes);
    }

    @Test
    public void messageDialogIsPresentedThroughTheUiHelper() {
        // Nothing on the device answers FacebookDialog.ACTION_PLATFORM yet, so the message dialog
        // is reported as unavailable.
        assertFalse(fxSupport.instance().canPresentMessageDialog());
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.facebook.orca";
        messenger.activityInfo.name = "MessengerActivity";
        // Registering an activity for that action is what makes the dialog presentable.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(FacebookDialog.ACTION_PLATFORM), messenger);
        assertTrue(fxSupport.instance().canPresentMessageDialog());

        // The null last argument leaves the intent without a picture extra.
        fxSupport.instance().shareWithMessageDialog("https://example.org/g", "Galaxy", "cap", "desc", null);
        Intent message = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("https://example.org/g", message.getStringExtra("link"));
        assertEquals("desc", message.getStringExtra("description"));
        assertFalse(message.hasExtra("picture"));
        // The started intent is also the one held as the UI helper's pending call.
        assertEquals(message, plugin._uiHelperInstance.getPendingCall().getRequestIntent());
    }
}
