/*
 * Connects a Unity game to Android and third-party services. Results go back to Unity scripts as
 * string messages through UnitySendMessage, which the constructor locates by reflection. Public
 * methods called from the game drive AppsFlyer tracking, sharing and email intents, a review
 * dialog, Google Play Games gifts, quests and saved games, Amazon device messaging and Facebook
 * message dialogs. One shared instance from instance() holds the reflected Unity handles and the
 * ADM client, and getActivity() supplies the activity used for UI, intents and service calls.
 * initializeGooglePlayServicesBuilder stores a GoogleApiClient in the plugin's GameHelper by
 * reflection, and the gift, quest and snapshot methods take their client from that helper's
 * getApiClient(). Snapshot opens block on await(), so they run on AsyncTask background threads.
 */
package gl.fx.galaxycontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.appsflyer.AppsFlyerLib;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.ixsafen.FacebookPlugin;
import com.ixsafen.GameHelper;
import com.ixsafen.PlayGameServicesPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.odinmobile.android.ODIN;

public class fxSupport
{
    /**
     * processSnapshotOpenResult increments its count before comparing against this limit. Starting
     * from 0, a snapshot that keeps reporting conflicts gets three resolveConflict calls, at
     * counts 1, 2 and 3. The third result is then dropped and null is returned.
     */
    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    /**
     * Request code that sendGift passes to startActivityForResult; onActivityResult matches on it
     * to report a sent gift to Unity.
     */
    private static final int SEND_GIFT_CODE = 2;
    /**
     * Fallback for getActivity, returned only when the UnityPlayer.currentActivity field could not
     * be located or reading it threw.
     */
    public static Activity _activity;
    /**
     * Created on the first instance() call; static entry points such as onActivityResult and
     * getFreeDiskSpace reach the instance methods through it.
     */
    private static fxSupport _instance;
    /**
     * Log tag used by the snapshot and quest code; other log calls write the same literal
     * directly.
     */
    public static String TAG = "Unity";
    /**
     * Defaults to false, so LogDebug writes nothing unless this is switched on.
     */
    public static boolean DEBUG_MODE = false;
    public static void LogDebug(String message)
    {
        if(DEBUG_MODE)
            Log.d("Unity", "[DEBUG] " + message);
    }
    /**
     * These three handles stay null when the reflective lookup fails, and getActivity and
     * UnitySendMessage test them before use.
     */
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;
    /**
     * The lookups run in order, so a missing class leaves all three handles null. A missing field
     * also skips the method lookup, and every later message then falls back to a Toast.
     */
    public fxSupport()
    {
        try
        {

            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        }
        catch (ClassNotFoundException e)
        {
            Log.i("fxSupport", "could not find UnityPlayer class: " + e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            Log.i("fxSupport", "could not find currentActivity field: " + e.getMessage());
        }
        catch (Exception e)
        {
            Log.i("fxSupport", "unknown exception occurred locating getActivity(): " + e.getMessage());
        }
    }

    /**
     * Lazily creates the shared instance, so the reflective lookup happens once, on first use.
     */
    public static fxSupport instance()
    {
        if(_instance == null)
            _instance = new fxSupport();

        return _instance;
    }
    /**
     * The field is static, so the object passed to get() is ignored. A null currentActivity is
     * returned as null, with an error logged. _activity is used only when the field handle is
     * missing or reading it threw.
     */
    public Activity getActivity()
    {
        if ( _unityPlayerActivityField != null )
        {
            try
            {
                Activity activity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
                if( activity == null )
                    Log.e("Prime31", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                return activity;
            }
            catch (Exception e)
            {
                Log.i("Prime31", "error getting currentActivity: " + e.getMessage());
            }
        }
        return _activity;
    }
    /**
     * Id of the app's layout of that name, 0 if there is none.
     */
    public static int applicationResourceLayout(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
    /**
     * Id of the app's view id of that name, 0 if there is none.
     */
    public static int applicationResourceId(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
    /**
     * Each bundle value is put with JSONObject.put(Object), and an empty bundle gives "{}". Any
     * exception discards everything built so far and also yields "{}", so the caller never gets
     * partial JSON.
     */
    protected String bundleToJSON( Bundle bundle )
    {
        String jsonString;
        try
        {
            JSONObject jsonObj = new JSONObject();

            for( String key : bundle.keySet() )
                jsonObj.put( key, bundle.get( key ) );

            jsonString = jsonObj.toString();
        }
        catch( Exception e )
        {
            Log.i( "Prime31", "Error creating JSON" + e.getMessage() );
            jsonString = "{}";
        }

        return jsonString;
    }
    /**
     * A null parameter becomes an empty string before delivery. Reflection failures are logged and
     * swallowed, so callers never see them. Without the reflected method, the message is shown as
     * a Toast and logged instead of reaching Unity.
     */
    public void UnitySendMessage( String klass, String m, String p )
    {
        if ( p == null )
            p = "";

        Log.i( "Plugin", "UnitySendMessage" );
        if ( _unitySendMessageMethod != null )
        {
            try
            {
                Log.i( "Plugin", "_unitySendMessageMethod != null" );
                _unitySendMessageMethod.invoke( null, klass, m, p );
            }
            catch( IllegalArgumentException e )
            {
                Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
            }
            catch( IllegalAccessException e )
            {
                Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
            }
            catch( InvocationTargetException e )
            {
                Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
            }
        }
        else
        {
            Toast.makeText( getActivity(), "UnitySendMessage:\n" + m + "\n" + p, Toast.LENGTH_LONG ).show();
            Log.i( "Prime31", "UnitySendMessage: FlurryAndroidManager, " + m + ", " + p );
        }
    }
    public void setAppsFlyerUserId(String user_id)
    {
        AppsFlyerLib.setAppUserId(user_id);
    }
    public void setAppsFlyerCurrency(String currency)
    {
        AppsFlyerLib.setCurrencyCode(currency);
    }
    /**
     * The current activity is passed as the tracking context, and the value string goes through
     * exactly as given.
     */
    public void sendAppsFlyerEvent(String event_name, String value)
    {
        AppsFlyerLib.sendTrackingWithEvent(getActivity(), event_name, value);
    }
    /**
     * Wraps a plain-text ACTION_SEND in a chooser titled with the given title, so the user picks
     * the target app.
     */
    public void shareString(String title, String str)
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, str);

        getActivity().startActivity(Intent.createChooser(sharingIntent, title));
    }
    /**
     * ACTION_SEND_MULTIPLE is used so the attachment can travel as a list of stream URIs. Subject,
     * body and attachment must be non-null, because isEmpty() is called on each. An empty string
     * simply omits that extra. The MIME type is set only after the attachment file is written.
     */
    public void composeEmail(String title, String to, String subject, String body, String attachment)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        if(! subject.isEmpty())
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if(! body.isEmpty())
            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        if(! attachment.isEmpty())
        {
            try
            {
                // The file name is fixed, so each call overwrites the previous attachment in the
                // external storage root.
                File outputFile = new File(Environment.getExternalStorageDirectory(), "galaxycontrol_log_attachment.txt");
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8"));
                try {
                    out.write(attachment);
                } finally {
                    // Closed before the URI is shared, so the buffered text has been flushed to the
                    // file; a failed write closes it too.
                    out.close();
                }
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(Uri.fromFile(outputFile));
                shareIntent.setType("text/plain");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            catch(Exception e)
            {
                // A failed write is logged with its stack trace, and the chooser still opens with
                // no attachment.
                Log.e("Unity", "Error creating attachment: " + e.getMessage() + "\n" + TextUtils.join("\n", e.getStackTrace()));
            }
        }
        getActivity().startActivity(Intent.createChooser(shareIntent, title));
    }
    public String getOdin()
    {
        // Passes the application context rather than the activity to the ODIN library.
        return ODIN.getODIN1(getActivity().getApplicationContext());
    }
    /**
     * Starts the home launcher, which puts the game in the background without finishing its
     * activity.
     */
    public void sendToBackground()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        getActivity().startActivity(intent);
    }

    /**
     * Handles two separate cases. A sent gift (SEND_GIFT_CODE with RESULT_OK) is reported to Unity.
     * Any result carrying snapshot metadata loads that snapshot, whatever its request code.
     */
    public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
        switch( requestCode )
        {
            case SEND_GIFT_CODE:
                // Only RESULT_OK is a sent gift; a cancel reports nothing.
                if( responseCode == 10007 )
                    Log.e("Unity", "FAILED TO SEND GIFT!");
                else if( responseCode == Activity.RESULT_OK )
                    fxSupport.instance().UnitySendMessage("SocialAPI.Singleton", "android_GotGiftSent", "");
            break;
        }

        // The null check comes first because a cancelled activity may return no intent.
        if (intent != null && intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA))
        {
            // Load a snapshot.
            SnapshotMetadata snapshotMetadata =
                (SnapshotMetadata) intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
            // Only the unique name is passed on; loadFromSnapshot reopens the snapshot by that
            // name on a background thread.
            fxSupport.instance().loadFromSnapshot(snapshotMetadata.getUniqueName());
        }
    }

    /**
     * The plugin's helper serves both as the connection-callbacks listener and as the
     * connection-failed listener. Games, Plus, AppState and Drive are added, each with its scope.
     * The built client is not connected here.
     */
    public void initializeGooglePlayServicesBuilder()
    {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity(), PlayGameServicesPlugin.instance().helper, PlayGameServicesPlugin.instance().helper);

        builder.addApi(Games.API, Games.GamesOptions.builder().build());
        builder.addScope(Games.SCOPE_GAMES);

        builder.addApi(Plus.API, Plus.PlusOptions.builder().build());
        builder.addScope(Plus.SCOPE_PLUS_LOGIN);

        builder.addApi( AppStateManager.API );
        builder.addScope( AppStateManager.SCOPE_APP_STATE );

        builder.addApi(Drive.API);
        builder.addScope(Drive.SCOPE_APPFOLDER);

        try
        {
            Field apiClientField = null;
            // The built client replaces whatever client the helper held in its private
            // mGoogleApiClient field. If the field cannot be found or set, a stack trace is
            // printed and the helper keeps its own client.
            apiClientField = GameHelper.class.getDeclaredField("mGoogleApiClient");
            if(apiClientField != null){
                apiClientField.setAccessible(true);
                apiClientField.set(PlayGameServicesPlugin.instance().helper, builder.build());
                Log.d("Unity", "Set api client for prime31");
            }else{
                Log.d("Unity", "Can't set api client for prime31");
            }
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * The dialog is built on the UI thread and cannot be cancelled by back or an outside touch.
     * One of the three buttons must close it, and each button sends its own Unity message to
     * fxSupportManager.Singleton before dismissing.
     */
    public void askForReviewNow(
            final String title,
            final String message,
            final String button_market,
            final String button_later,
            final String button_never
    )
    {
        final Boolean isAmazonAppStore = false;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                final Dialog dialog = new Dialog(fxSupport.this.getActivity());
                dialog.setTitle(title);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                LinearLayout ll = new LinearLayout(fxSupport.this.getActivity());
                ll.setPadding(25,0,15,0);
                ll.setOrientation(LinearLayout.VERTICAL);
                TextView tv = new TextView(fxSupport.this.getActivity());
                tv.setPadding(15, 0, 0, 15);
                tv.setIncludeFontPadding(true);
                tv.setText(message);
                tv.setWidth(500);
                ll.addView(tv);
                View v = new View(fxSupport.this.getActivity());
                v.setLayoutParams(new ViewGroup.LayoutParams(10,10));
                ll.addView(v);
                Button b;
                b = new Button(fxSupport.this.getActivity());
                b.setText(button_market);
                b.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Unity is told before the store activity starts, so the game can record
                        // the choice even if the launch fails.
                        UnitySendMessage("fxSupportManager.Singleton", "askForReviewWillOpenMarket", "");
                        String prefix = "market://details?id=";
                        String appPackageName = getActivity().getPackageName();
                        if(isAmazonAppStore)
                        {
                            prefix = "amzn://apps/android?p=";
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + appPackageName)));
                        }
                        else
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + appPackageName)));
                        dialog.dismiss();
                    }
                });
                ll.addView(b);
                b = new Button(fxSupport.this.getActivity());
                b.setText(button_later);
                b.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        UnitySendMessage("fxSupportManager.Singleton", "askForReviewRemindMeLater", "");
                        dialog.dismiss();
                    }
                });
                ll.addView(b);
                b = new Button(fxSupport.this.getActivity());
                b.setText(button_never);
                b.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        UnitySendMessage("fxSupportManager.Singleton", "askForReviewDontAskAgain", "");
                        dialog.dismiss();
                    }
                });
                ll.addView(b);
                dialog.setContentView(ll);
                dialog.show();
                // Sets the dialog to 80% of the display width, truncated; a 1080-pixel display
                // gives 864. The current window attributes are copied first, so only the width
                // changes.
                int dialog_width = (int)(fxSupport.this.getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8f);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = dialog_width;
                dialog.getWindow().setAttributes(lp);
            }
        });
    }
    /**
     * Does not capture anything itself; it forwards the path to the Unity handler named
     * TakeScreenshot.
     */
    public void TakeScreenshot(String path)
    {
        UnitySendMessage("fxSupportManager.Singleton", "TakeScreenshot", path);
    }
    /**
     * Calls UnityPlayer directly rather than through the reflected method, and any exception is
     * printed and not rethrown.
     */
    public void sendLowMemoryToUnity()
    {
        Log.d("Unity", "fx onLowMemory!");
        try{
            UnityPlayer.UnitySendMessage("GIApp", "native_onLowMemory", "1");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // gifting
    public void sendGift( String payload, String description )
    {
        int nID = getActivity().getResources().getIdentifier("gift_icon", "drawable", getActivity().getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), nID);

        GoogleApiClient api = PlayGameServicesPlugin.instance().helper.getApiClient();
        Activity activity = getActivity();

        // Sends a request of type 1, which handleRequests treats as a gift, to one recipient. The
        // lifetime is the API's maximum. The payload is encoded with the platform default charset,
        // and parse_requests later Base64-encodes these bytes for Unity.
        Intent outIntent = Games.Requests.getSendIntent(api, 1, payload.getBytes(), Games.Requests.getMaxLifetimeDays(api), bm, description);
        activity.startActivityForResult(outIntent, SEND_GIFT_CODE);
    }

    /**
     * Builds one JSON object per request, and each recipient entry carries that player's consumed
     * flag and status. Base64.DEFAULT inserts line breaks into long data. A JSONException ends the
     * loop early, and only the requests finished before it are returned.
     */
    private JSONArray parse_requests( GameRequestBuffer gameRequests ) {
        JSONArray requests = new JSONArray();
        try
        {
            Iterator<GameRequest> it = gameRequests.iterator();
            while (it.hasNext())
            {
                GameRequest r = it.next();
                JSONObject request = new JSONObject();
                request.put("CreationTimestamp", r.getCreationTimestamp());
                request.put("Data", Base64.encodeToString(r.getData(), Base64.DEFAULT));
                request.put("ExpirationTimestamp", r.getExpirationTimestamp());
                request.put("RequestId", r.getRequestId());
                request.put("Sender", r.getSender().getPlayerId());
                request.put("Type", r.getType());
                JSONArray recipients = new JSONArray();
                for(Player p : r.getRecipients())
                {
                    JSONObject player = new JSONObject();
                    player.put("DisplayName", p.getDisplayName());
                    player.put("PlayerId", p.getPlayerId());
                    player.put("IsConsumed", r.isConsumed(p.getPlayerId()));
                    player.put("RecipientStatus", r.getRecipientStatus(p.getPlayerId()));
                    recipients.put(player);
                }
                request.put("Recipients", recipients);
                requests.put(request);
            }
        }
        catch (JSONException e)
        {
            Log.e("Unity", "Error parsing json: " + e.getMessage());
        }
        return requests;
    }

    /**
     * Copies the elements of each array in argument order into a new array and leaves the inputs
     * unchanged.
     */
    private JSONArray concatArray(JSONArray... arrs)
        throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONArray arr : arrs) {
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.get(i));
            }
        }
        return result;
    }

    /**
     * Outbound and inbound requests are loaded independently. Each callback sends its own
     * android_GotRequests message, so Unity gets two messages, one keyed "outbound" and one keyed
     * "inbound", in whichever order the loads finish.
     */
    public void getGifts()
    {
        Log.d("Unity", "Fetching gifts requests");
        // 65535 is the request-type mask, with all sixteen low bits set, and 0 is the sort order.
        PendingResult<Requests.LoadRequestsResult> pendingResult = Games.Requests.loadRequests(PlayGameServicesPlugin.instance().helper.getApiClient(), Requests.REQUEST_DIRECTION_OUTBOUND, 65535, 0);
        pendingResult.setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {

            @Override
            public void onResult(Requests.LoadRequestsResult resultOutbound) {
                Log.d("Unity", "GiftsRequests outbound got");
                GameRequestBuffer outbound_requests_gifts = null;
                GameRequestBuffer outbound_requests_wishes = null;
                if (resultOutbound.getStatus().isSuccess()) {
                    outbound_requests_gifts = resultOutbound.getRequests(1);
                    outbound_requests_wishes = resultOutbound.getRequests(2);
                }
                else {
                    // A failed load leaves both buffers null, so Unity still receives a message,
                    // with an empty array.
                    Log.e("Unity", "Error fetching outbound gifts requests: " + resultOutbound.getStatus().toString());
                }

                JSONObject main = new JSONObject();

                try
                {
                    JSONArray outbound = new JSONArray();
                    if(outbound_requests_gifts != null)
                        outbound = concatArray(outbound, parse_requests(outbound_requests_gifts));
                    if(outbound_requests_wishes != null)
                        outbound = concatArray(outbound, parse_requests(outbound_requests_wishes));

                    main.put("outbound", outbound);
                }
                catch (JSONException e)
                {
                    Log.e("Unity", "Error parsing json: " + e.getMessage());
                }

                Log.d("Unity", "Sending gps requests: " + main.toString());
                try{
                    UnityPlayer.UnitySendMessage("SocialAPI.Singleton", "android_GotRequests", main.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        pendingResult = Games.Requests.loadRequests(PlayGameServicesPlugin.instance().helper.getApiClient(), Requests.REQUEST_DIRECTION_INBOUND, 65535, 0);
        pendingResult.setResultCallback(new ResultCallback<Requests.LoadRequestsResult>() {
            @Override
            public void onResult(Requests.LoadRequestsResult resultInbound) {
                Log.d("Unity", "GiftsRequests inbound got");

                GameRequestBuffer inbound_requests_gifts = null;
                GameRequestBuffer inbound_requests_wishes = null;
                if (resultInbound.getStatus().isSuccess()) {
                    inbound_requests_gifts = resultInbound.getRequests(1);
                    inbound_requests_wishes = resultInbound.getRequests(2);
                }
                else {
                    Log.e("Unity", "Error fetching inbound gifts requests: " + resultInbound.getStatus().toString());
                }

                // Inbound requests are accepted before they are reported. The acceptance is
                // asynchronous, so the JSON below shows the requests as they were loaded.
                handleRequests(inbound_requests_gifts);
                handleRequests(inbound_requests_wishes);

                JSONObject main = new JSONObject();

                try
                {
                    JSONArray inbound = new JSONArray();
                    if(inbound_requests_gifts != null)
                        inbound = concatArray(inbound, parse_requests(inbound_requests_gifts));
                    if(inbound_requests_wishes != null)
                        inbound = concatArray(inbound, parse_requests(inbound_requests_wishes));
                    main.put("inbound", inbound);
                }
                catch (JSONException e)
                {
                    Log.e("Unity", "Error parsing json: " + e.getMessage());
                }

                Log.d("Unity", "Sending gps requests: " + main.toString());
                try{
                    UnityPlayer.UnitySendMessage("SocialAPI.Singleton", "android_GotRequests", main.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects the ids for one acceptRequests call, and the map keeps each request so the callback
     * can look up its type. A null or empty buffer makes no call. If an id appears twice, the list
     * keeps both copies and the map keeps the last request.
     */
    private void handleRequests(GameRequestBuffer inbound_requests) {
        if( inbound_requests != null ) {
            ArrayList<String> requestIds = new ArrayList<String>();
            final HashMap<String, GameRequest> gameRequestMap = new HashMap<String, GameRequest>();
            Iterator<GameRequest> it = inbound_requests.iterator();
            while (it.hasNext()) {
                GameRequest request = it.next();
                String requestId = request.getRequestId();
                requestIds.add(requestId);
                gameRequestMap.put(requestId, request);
            }

            if (requestIds.size() != 0) {
                Log.d("Unity", "Accepting gifts id " + TextUtils.join(",", requestIds));
                Games.Requests.acceptRequests(PlayGameServicesPlugin.instance().helper.getApiClient(), requestIds).setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
                    @Override
                    public void onResult(Requests.UpdateRequestsResult result) {
                        Iterator<String> it = result.getRequestIds().iterator();
                        while(it.hasNext()) {
                            String requestId = it.next();
                            if(gameRequestMap.containsKey(requestId)) {
                                int outcome = result.getRequestOutcome(requestId);
                                // Only an outcome of 0 is logged, as a gift for type 1 or a wish
                                // for type 2. Other outcomes and types pass silently.
                                if(outcome == 0) {
                                    switch(gameRequestMap.get(requestId).getType()) {
                                        case 1:
                                            Log.d("Unity", "Accepted GIFT " + requestId);

                                            break;
                                        case 2:
                                            Log.d("Unity", "Accepted WISH " + requestId);

                                            break;
                                        default:

                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Non-null once ADM is set up, which makes later initializeADM calls return at once.
     */
    ADM adm_instance = null;

    /**
     * The class is probed by name first, so a device without the Amazon messaging library only
     * logs an error. An existing registration id is sent to Unity immediately. Otherwise
     * registration is only started, and this method sends nothing.
     */
    public void initializeADM()
    {
        if(adm_instance != null) {
            Log.d("Unity", "ADM already initialized. Doing nothing.");
            return;
        }

        boolean ADMAvailable = false;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            ADMAvailable = true;
        }
        catch (ClassNotFoundException e) {
            Log.e("Unity", "ADM is not available!");
        }

        if( ADMAvailable )
        {
            adm_instance = new ADM(getActivity());
            if (adm_instance.getRegistrationId() == null) {
                adm_instance.startRegister();
            } else {
                sendAdmRegistrationID(adm_instance.getRegistrationId());
            }
        }
    }
    /**
     * Goes through the shared instance, so it works no matter which object calls it.
     */
    public void sendAdmRegistrationID(String id)
    {
        fxSupport.instance().UnitySendMessage("AmazonHelper.Singleton", "__java_onAdmIDReceived", id);
    }

    // save
    Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {

        retryCount++;
        int status = result.getStatus().getStatusCode();

        Log.i(TAG, "Save Result status: " + status);

        Snapshot resolvedSnapshot = null;

        if (status == GamesStatusCodes.STATUS_OK) {
            resolvedSnapshot = result.getSnapshot();
        }
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            resolvedSnapshot = result.getSnapshot();
        }
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();
            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            resolvedSnapshot = snapshot;

            if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                resolvedSnapshot = conflictSnapshot;
            }

            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(PlayGameServicesPlugin.instance().helper.getApiClient(), result.getConflictId(), resolvedSnapshot).await();

            // The limit is checked after resolveConflict, so the last resolution is still sent
            // even when its result is discarded.
            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                // Recursively attempt again
                return processSnapshotOpenResult(resolveResult, retryCount);
            }
            else {
                String message = "Could not resolve snapshot conflicts";
                Log.e(TAG, message);
                resolvedSnapshot = null;
            }
        }

        return resolvedSnapshot;
    }

    /**
     * Returns the free space, in whole mebibytes, on the file system holding the app's data
     * directory. The multiplication is done in long to avoid int overflow. For example, 25000
     * blocks of 4096 bytes is 102,400,000 bytes, which truncates to 97.
     */
    public static int getFreeDiskSpace()
    {
        String app_path = null;
        try{
            app_path = fxSupport.instance().getActivity().getPackageManager().getApplicationInfo(fxSupport.instance().getActivity().getPackageName(),0).dataDir;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        StatFs st = new StatFs(app_path);
        long availableBlocks = st.getAvailableBlocks();
        long blockSize = st.getBlockSize();
        long freeBytes = availableBlocks *blockSize;

        int free_space;
        free_space = (int)(freeBytes/1024/1024);

        Log.i("Unity", "Free space: " + free_space);

        return free_space;
    }

    /**
     * The save that writeSnapshot writes. Each saveSnapshot task sets them to its own name and data
     * on the UI thread just before writing, so a second call before the first one finishes does
     * not change what the earlier task writes.
     */
    public String m_currentSaveName = null;
    public String m_currentSaveData = null;
    /**
     * Opens with create set to true, so an unknown name creates a new snapshot. The open and any
     * conflict resolution block on await(), so they run in doInBackground. A save whose conflicts
     * stay unresolved is not written.
     */
    public void saveSnapshot(String data, String savegame_name)
    {
        m_currentSaveName = savegame_name;
        m_currentSaveData = data;

        AsyncTask<Void, Void, Snapshot> task = new AsyncTask<Void, Void, Snapshot>() {

            @Override
            protected Snapshot doInBackground(Void... params) {
                // Open the saved game using its name.
                Snapshots.OpenSnapshotResult result = Games.Snapshots.open(PlayGameServicesPlugin.instance().helper.getApiClient(), savegame_name, true).await();
                return processSnapshotOpenResult(result, 0);
            }

            @Override
            protected void onPostExecute(Snapshot toWrite) {
                if (toWrite == null)
                    return;
                m_currentSaveName = savegame_name;
                m_currentSaveData = data;
                Log.i(TAG, writeSnapshot(toWrite));
            }
        };
        task.execute();

    }
    /**
     * Expects m_currentSaveData to be non-null, and it is encoded with the platform default
     * charset. The cover image is a screenshot and the description is the save name.
     * commitAndClose is not awaited, and the returned string only describes the snapshot for the
     * log.
     */
    private String writeSnapshot(Snapshot snapshot)
    {
        // Set the data payload for the snapshot.
        snapshot.writeBytes(m_currentSaveData.getBytes());

        // Create the change operation.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
            .setCoverImage(getScreenShot())
            .setDescription(m_currentSaveName)
            .build();

        // Commit the operation.
        Games.Snapshots.commitAndClose(PlayGameServicesPlugin.instance().helper.getApiClient(), snapshot, metadataChange);
        return snapshot.toString();
    }
    /**
     * Copies the root view's drawing cache, so the bitmap survives the cache being disabled in
     * finally. The copy is then scaled so its longer side is 640 pixels.
     */
    Bitmap getScreenShot()
    {
        View content = getActivity().findViewById(android.R.id.content);
        View root = content.getRootView();
        Bitmap cover_image = null;
        try {
            root.setDrawingCacheEnabled(true);
            Bitmap base = root.getDrawingCache();
            cover_image = base.copy(base.getConfig(), false);
        } catch (Exception ex) {
            Log.i(TAG, "Failed to create screenshot", ex);
        } finally {
            root.setDrawingCacheEnabled(false);
        }
        return resizeImage(cover_image, 640);
    }
    /**
     * Scales the longer side to newSize and the other side proportionally, using integer division;
     * smaller images are enlarged. For example, 1920x1080 becomes 640x360, 1080x1920 becomes
     * 360x640, and a square becomes 640x640.
     */
    private Bitmap resizeImage(Bitmap bitmap, int newSize) {
        int newWidth = 0, newHeight = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
          newWidth = newSize;
          newHeight = (newSize * height) / width;
        } else if (width < height) {
          newHeight = newSize;
          newWidth = (newSize * width) / height;
        } else if (width == height) {
          newHeight = newSize;
          newWidth = newSize;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Opens with create set to true, so an unknown name creates a snapshot instead of reporting it
     * missing. Conflicts are not resolved here: any status other than OK is only logged. The read
     * and the Unity message both happen in doInBackground, and onPostExecute only logs.
     */
    void loadFromSnapshot(String savegame_name)
    {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // Open the saved game using its name.
                Log.i(TAG, "Opening snapshot " + savegame_name);
                Snapshots.OpenSnapshotResult result = Games.Snapshots.open(PlayGameServicesPlugin.instance().helper.getApiClient(), savegame_name, true).await();
                int status = result.getStatus().getStatusCode();
                if (status == GamesStatusCodes.STATUS_OK) {
                    Snapshot snapshot = result.getSnapshot();
                    byte[] data = snapshot.readFully();
                    // Discarding closes the snapshot without committing, since nothing was
                    // changed.
                    Games.Snapshots.discardAndClose(PlayGameServicesPlugin.instance().helper.getApiClient(), snapshot);
                    try{
                        // The bytes are decoded as UTF-8 and appended unescaped after "data=".
                        // URLSchemeManager.Singleton receives them as if the game had been opened
                        // with that URL.
                        fxSupport.this.UnitySendMessage("URLSchemeManager.Singleton", "update", "galaxycontrol://?data=" + new String(data, "UTF-8"));
                    }catch (UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }
                else {
                    Log.e(TAG, "Error while loading: " + status);
                }

                return status;
            }

            @Override
            protected void onPostExecute(Integer status) {
                Log.i(TAG, "Snapshot loaded: " + status);

                if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
                    Log.i(TAG, "Error: Snapshot not found");
                }
                else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
                    Log.i(TAG, "Error: Snapshot contents unavailable");
                }
                else if (status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE) {
                    Log.i(TAG, "Error: Snapshot folder unavailable");
                }
            }
        };
        task.execute();
    }

    /**
     * The selector array and sort value go to the library as given, and the final true forces a
     * fresh load rather than cached data.
     */
    public void loadQuests()
    {
        PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(PlayGameServicesPlugin.instance().helper.getApiClient(),
            new int[] {2, 101, 3},
            1, true);

        pr.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {
            @Override
            public void onResult(Quests.LoadQuestsResult r) {
                QuestBuffer qb = r.getQuests();
                JSONArray all_quests = new JSONArray();
                Log.d(TAG, "Number of quests: " + qb.getCount());
                for(int i = 0; i < qb.getCount(); i++)
                {
                    JSONObject obj = jsonObjectFromQuest(qb.get(i));
                    Log.d(TAG, "Adding quest" + obj);
                    all_quests.put(obj);
                }
                Log.d(TAG, "Quests done");
                // The buffer is closed only after every quest has been copied into JSON, because
                // the quest objects read from it.
                qb.close();
                Log.d(TAG, "Sending quests data: " + all_quests.toString());
                fxSupport.instance().UnitySendMessage("SocialAPI.Singleton", "android_allQuestsLoaded", all_quests.toString());
            }
	    });
    }

    /**
     * The state is shifted down by one, so a library state of 3 is sent as 2. A JSONException
     * leaves the object with only the keys put before it.
     */
    private JSONObject jsonObjectFromQuest(Quest quest) {
        JSONObject json = new JSONObject();
        try {
            json.put("questId", quest.getQuestId());
            json.put("name", quest.getName());
            json.put("questDescription", quest.getDescription());
            json.put("iconUrl", quest.getIconImageUrl());
            json.put("bannerUrl", quest.getBannerImageUrl());
            json.put("state", quest.getState() - 1);
            json.put("startTimestamp", quest.getStartTimestamp());
            json.put("expirationTimestamp", quest.getEndTimestamp());
            json.put("acceptedTimestamp", quest.getAcceptedTimestamp());
            json.put("currentMilestone", jsonObjectFromQuestMilestone(quest.getCurrentMilestone()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject jsonObjectFromQuestMilestone(Milestone milestone) {
        JSONObject json = new JSONObject();
        try {
            json.put("questMilestoneId", milestone.getMilestoneId());
            json.put("questId", milestone.getEventId());
            // The state is shifted down by two and clamped to 0 through 2. States 1 and 2 give 0,
            // 3 gives 1, and 4 or above gives 2. The key questId carries the milestone's event id,
            // and the reward bytes are decoded as UTF-8.
            json.put("state", Math.max(0, Math.min(milestone.getState() - 2, 2)));
            json.put("currentCount", milestone.getCurrentProgress());
            json.put("targetCount", milestone.getTargetProgress());
            String reward = new String(milestone.getCompletionRewardData(), "UTF-8");
            json.put("rewardData", reward);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
        	ex.printStackTrace();
        }
        return json;
    }

    public boolean canPresentMessageDialog()
    {
        // Asks the Facebook SDK whether a message dialog with the basic feature can be shown from
        // the current activity.
        return FacebookDialog.canPresentMessageDialog(getActivity(), FacebookDialog.MessageDialogFeature.MESSAGE_DIALOG);
    }
    /**
     * Runs on the UI thread, and null arguments are left unset on the builder. The dialog is
     * presented only when FacebookPlugin's private _uiHelperInstance field is found. present() is
     * called inside the tracking call, so if the field is missing nothing is shown. Any other
     * exception is logged with its message.
     */
    public void shareWithMessageDialog(final String link, final String name, final String caption, final String desc, final String pic_url)
    {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    FacebookDialog.MessageDialogBuilder builder = new FacebookDialog.MessageDialogBuilder(getActivity());
                    if(link != null)
                        builder.setLink(link);
                    if(name != null)
                        builder.setName(name);
                    if(caption != null)
                        builder.setCaption(caption);
                    if(pic_url != null)
                        builder.setPicture(pic_url);
                    if(desc != null)
                        builder.setDescription(desc);
                    if(desc != null)
                        builder.setDescription(desc);

                    if( builder.canPresent() )
                    {
                         FacebookDialog dialog = builder.build();
                        Field field = null;
                        try
                        {
                            field = FacebookPlugin.class.getDeclaredField("_uiHelperInstance");
                        }
                        catch (NoSuchFieldException error)
                        {
                            error.printStackTrace();
                        }

                        if (field != null)
                        {
                            field.setAccessible(true);
                            UiLifecycleHelper uiHelperInstance;
                            try
                            {
                                // The pending call is handed to the plugin's own lifecycle helper
                                // instead of a new one, so that helper tracks the dialog's result.
                                uiHelperInstance = (UiLifecycleHelper) field.get(FacebookPlugin.instance());
                                uiHelperInstance.trackPendingDialogCall(dialog.present());
                            }
                            catch (IllegalAccessException error)
                            {
                                error.printStackTrace();
                            }
                        }
                    }
                    else
                        Log.d("Unity", "Can't present message dialog");
                } catch (Exception e) {
                    Log.e("Unity", "Exception running command on UI thread: " + e.getMessage());
                }
            }
        });
    }
}
