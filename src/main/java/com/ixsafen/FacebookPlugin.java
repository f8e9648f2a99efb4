/*
 * Bridges a host activity to the Facebook Android SDK. Static lifecycle hooks set up and feed the
 * SDK, while instance methods start login, share, invite and game-request dialogs, Graph requests
 * and app-event logging. Results arrive later through SDK callbacks and go back to the caller via
 * UnitySendMessage as an event name plus a string payload, often JSON from bundleToJSON. onCreate
 * must run first because it creates the shared CallbackManager and event logger that later calls
 * use, and onActivityResult must forward each activity result to that manager so registered
 * callbacks fire. The static launch URL is written by onCreate and onNewIntent and read by
 * getAppLaunchUrl.
 */
package com.ixsafen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.UiLifecycleHelper;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on FacebookPluginBase for the static instance and activity, UnitySendMessage,
 * runSafelyOnUiThread and the JSON/Bundle converters; the DefaultLocale suppression covers the
 * locale-free toUpperCase used in graphRequest.
 */
@SuppressLint("DefaultLocale")
public class FacebookPlugin extends FacebookPluginBase
{
	/**
	 * Shared by the login manager and by the share, invite and game-request dialog callbacks; it
	 * is created in onCreate and fed by onActivityResult, so it is null until onCreate has run.
	 */
	CallbackManager _callbackManager;
	/**
	 * Starts as native-with-fallback and changes only when setSessionLoginBehavior receives one of
	 * its recognized names.
	 */
	private LoginBehavior _loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
	/**
	 * Null until onCreate creates it; each log method checks for null and only warns in that case.
	 */
	AppEventsLogger _logger;
	UiLifecycleHelper _uiHelperInstance;

	/**
	 * Static so the static lifecycle hooks can record it; it stays an empty string when no intent
	 * carried data, and each later intent with data overwrites it.
	 */
	private static String _appLaunchUrl = "";



	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Start FacebookPluginBase Setup
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void onCreate( Bundle savedInstanceState )
	{
		// Enables SDK log output for Graph requests, app events and developer errors; done before
		// sdkInitialize and before the SDK objects below are created.
		FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);

		FacebookPlugin.instance();

		Log.i( "Prime31", "calling through to sdkInitialize now" );
		// Initialized with the application context before the callback manager, logger and login
		// callback below are created.
		FacebookSdk.sdkInitialize( FacebookPluginBase.getActivity().getApplicationContext() );
		Log.i( "Prime31", "sdkInitialize complete" );

		// These fields are set on the instance even though this method is static, so that later
		// instance methods find them.
		instance()._callbackManager = CallbackManager.Factory.create();
		instance()._logger = AppEventsLogger.newLogger( FacebookPluginBase.getActivity() );
		instance()._uiHelperInstance = new UiLifecycleHelper( FacebookPluginBase.getActivity() );

		// setup the default callback for the login manager
		LoginManager.getInstance().registerCallback( instance()._callbackManager, new FacebookCallback<LoginResult>()
		{
			// A successful login sends sessionOpened with the raw access token string as the
			// payload.
			@Override
			public void onSuccess( LoginResult loginResult )
			{
				Log.i( "Prime31", "onSuccess: " + loginResult );
				FacebookPluginBase.instance().UnitySendMessage( "sessionOpened", loginResult.getAccessToken().getToken() );
			}

			// Cancel and error both send loginFailed, with "canceled" or the exception message, so
			// the receiver can tell them apart only by payload.
			@Override
			public void onCancel()
			{
				Log.i( "Prime31", "onCancel" );
				FacebookPluginBase.instance().UnitySendMessage( "loginFailed", "canceled" );
			}

			@Override
			public void onError( FacebookException exception )
			{
				Log.i( "Prime31", "onError: " + exception );
				FacebookPluginBase.instance().UnitySendMessage( "loginFailed", exception.getMessage() );
			}
		} );

		// Any data on the launch intent is recorded as the launch URL; when there is no data, the
		// previous value stays.
		Uri targetUri = FacebookPluginBase.getActivity().getIntent().getData();
		if( targetUri != null )
		{
			Log.i( "Prime31", "incoming deep link from Facebook: " + targetUri );
			_appLaunchUrl = targetUri.toString();
		}

		// The App Links target URL is only logged; getAppLaunchUrl still returns the raw intent
		// data recorded above.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent( FacebookPluginBase.getActivity(), FacebookPluginBase.getActivity().getIntent() );
		if( targetUrl != null )
		{
			Log.i( "Prime31", "AppLinks found this launch URL: " + targetUrl.toString() );
		}
	}


	public static void onResume()
	{
		// wrapped in a try/catch block so that an exception in there does not kill the app
		try
		{
			// Pairs with deactivateApp in onPause; together they mark when the app comes to and
			// leaves the foreground for app-event logging.
			AppEventsLogger.activateApp( FacebookPluginBase.getActivity() );		
		}
		catch( Exception e ) { Log.i( "Prime31", "AppEventsLogger failed: " + e ); }
	}

	public static void onPause()
	{
		// Not wrapped in a try/catch like onResume, so any exception propagates to the caller.
		AppEventsLogger.deactivateApp( FacebookPluginBase.getActivity() );
	}


	/**
	 * keeps track of the data of any incoming deep link
	 * @param intent
	 */
	public static void onNewIntent( Intent intent )
	{
		// Only an intent with data replaces the stored URL; an intent without data leaves the
		// earlier launch URL in place.
		Uri targetUri = intent.getData();
		if( targetUri != null )
		{
			Log.i( "Prime31", "incoming deep link from Facebook: " + targetUri );
			_appLaunchUrl = targetUri.toString();
		}
	}


	/**
	 * logs the incoming result and passes it on to the callback manager
	 * @param requestCode
	 * @param responseCode
	 * @param intent
	 */
	public static void onActivityResult( int requestCode, int responseCode, Intent intent )
	{
		// Logs the codes and extras for debugging; extras are converted by bundleToJSON only when
		// both the intent and its extras are non-null.
		Log.i( "Prime31", "onActivityResult called. Data incoming..." );
		Log.i( "Prime31", "-- responseCode: " + responseCode );
		Log.i( "Prime31", "-- requestCode: " + requestCode );
		if( intent != null && intent.getExtras() != null )
			Log.i( "Prime31", "-- bundle: " + FacebookPlugin.instance().bundleToJSON( intent.getExtras() ) );
		else
			Log.i( "Prime31", "-- extras were null. nothing to report." );

		// This forwarding is what makes the login and dialog callbacks registered on the manager
		// fire; it requires onCreate to have set _callbackManager.
		instance()._callbackManager.onActivityResult( requestCode, responseCode, intent );
	}



	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// End FacebookPluginBase Setup
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////



	private void printKeyHash()
	{
		// Logs one base64 digest per signing certificate, the key hash the Facebook developer
		// settings ask for; every exception, including a missing package or algorithm, is
		// swallowed, so nothing is logged on failure.
		try
		{
			String packageName = FacebookPluginBase.getActivity().getApplicationContext().getPackageName();
			PackageInfo info = FacebookPluginBase.getActivity().getPackageManager().getPackageInfo( packageName, PackageManager.GET_SIGNATURES );
			// A package can carry several signatures, so each is hashed with its own digest
			// instance.
			for( Signature signature : info.signatures )
			{
				// "SHA" selects SHA-1 in the standard Java providers; Base64.DEFAULT ends the
				// encoded string with a newline.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update( signature.toByteArray() );
				Log.d( "Prime31", "your keyhash for this specific apk is: " + Base64.encodeToString( md.digest(), Base64.DEFAULT ) );
			}
		}
		catch( PackageManager.NameNotFoundException ignored ) {}
		catch( NoSuchAlgorithmException ignored ) {}
		catch( Exception ignored ) {}
	}



	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Start Facebook plugin interface methods
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * sets the login behavior used by the login manager
	 * 
	 * @param loginBehavior
	 */
	public void setSessionLoginBehavior( String loginBehavior )
	{
		// Maps SSO_ONLY to NATIVE_ONLY, SSO_WITH_FALLBACK to NATIVE_WITH_FALLBACK and SUPPRESS_SSO
		// to WEB_ONLY. Any other string, including a different case, keeps the previous behavior,
		// which is still reapplied below; a null argument throws at equals.
		if( loginBehavior.equals( "SSO_ONLY" ) )
			_loginBehavior = LoginBehavior.NATIVE_ONLY;
		else if( loginBehavior.equals( "SSO_WITH_FALLBACK" ) )
			_loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
		else if( loginBehavior.equals( "SUPPRESS_SSO" ) )
			_loginBehavior = LoginBehavior.WEB_ONLY;

		LoginManager.getInstance().setLoginBehavior( _loginBehavior );
	}
	
	
	/**
	 * Set the default audience to use
	 * @param defaultAudience
	 */
	public void setDefaultAudience( String defaultAudience )
	{
		// The default is NONE, so an unrecognized name such as lower-case "friends" also yields
		// NONE instead of keeping the earlier audience.
		DefaultAudience audience = DefaultAudience.NONE;
		if( defaultAudience.equals( "None" ) )
			audience = DefaultAudience.NONE;
		else if( defaultAudience.equals( "OnlyMe" ) )
			audience = DefaultAudience.ONLY_ME;
		else if( defaultAudience.equals( "Friends" ) )
			audience = DefaultAudience.FRIENDS;
		else if( defaultAudience.equals( "Everyone" ) )
			audience = DefaultAudience.EVERYONE;
		
		LoginManager.getInstance().setDefaultAudience( audience );
	}

	
	/**
	 * gets the url that would have been used to get into the app (a deep link, etc.)
	 * 
	 * @return
	 */
	public String getAppLaunchUrl()
	{
		// An empty string until onCreate or onNewIntent has seen an intent carrying data.
		return _appLaunchUrl;
	}


	/**
	 * writes the keyhash of the app to the logs if requested
	 * 
	 * @param printKeyHash
	 */
	public void init( boolean printKeyHash )
	{
		// Its only effect is the optional key-hash log; SDK setup itself happens in onCreate.
		if( printKeyHash )
			printKeyHash();
	}


	/**
	 * logs in with read permissions
	 * 
	 * @param permissions
	 */
	public void loginWithReadPermissions( final String[] permissions )
	{
		// LoginManager starts the login from the host activity on the UI thread; the outcome comes
		// later through the callback registered in onCreate, which depends on onActivityResult
		// forwarding.
		runSafelyOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Copies the array into the List the SDK call takes; an empty array gives an empty
				// list, and a null element throws at toString.
				List<String> permissionsStringArray = new ArrayList<String>( permissions.length );
				for( int i = 0; i < permissions.length; i++ )
					permissionsStringArray.add( permissions[i].toString() );

				LoginManager.getInstance().logInWithReadPermissions( FacebookPluginBase.getActivity(), permissionsStringArray );
			}
		} );
	}


	/**
	 * logs in with publish permissions
	 * 
	 * @param permissions
	 */
	public void loginWithPublishPermissions( final String[] permissions )
	{
		// Same flow as loginWithReadPermissions but requests publish permissions; the result
		// reaches the same sessionOpened/loginFailed callback.
		runSafelyOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				List<String> permissionsStringArray = new ArrayList<String>( permissions.length );
				for( int i = 0; i < permissions.length; i++ )
					permissionsStringArray.add( permissions[i].toString() );

				LoginManager.getInstance().logInWithPublishPermissions( FacebookPluginBase.getActivity(), permissionsStringArray );
			}
		} );
	}


	/**
	 * logout
	 */
	public void logout()
	{
		// Does nothing when there is no current token, so a second call has no effect.
		if( AccessToken.getCurrentAccessToken() != null )
		{
			Log.i( "Prime31", "logging out user: " + AccessToken.getCurrentAccessToken().getUserId() );
			LoginManager.getInstance().logOut();
		}
	}


	/**
	 * checks to see if the current session is valid
	 * 
	 * @return
	 */
	public boolean isSessionValid()
	{
		// Valid here means only that a current token exists; its expiry is not checked.
		return AccessToken.getCurrentAccessToken() != null;
	}


	/**
	 * gets the access token if a session is active
	 * 
	 * @return
	 */
	public String getAccessToken()
	{
		// Returns an empty string rather than null when there is no token.
		return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : "";
	}


	/**
	 * gets the permissions for the active session or an empty array if the session is not active
	 * 
	 * @return
	 */
	public String getSessionPermissions()
	{
		// Returns a JSON array of permission names, e.g. ["public_profile","email"], or "[]" when
		// there is no token or building the array fails.
		String permJson;
		if( AccessToken.getCurrentAccessToken() == null )
		{
			permJson = "[]";
		}
		else
		{
			try
			{
				JSONArray json = new JSONArray();
				for( String p : AccessToken.getCurrentAccessToken().getPermissions() )
					json.put( p );

				permJson = json.toString();
			}
			catch( Exception e )
			{
				Log.i( "Prime31", "error creating JSON from permissions: " + e.getMessage() );
				permJson = "[]";
			}
		}

		return permJson;
	}


	/**
	 * Shows the native Facebook share dialog
	 * 
	 * @param jsonString
	 */
	public void showFacebookShareDialog( final String jsonString )
	{
		// Reads optional keys contentURL, title, description and imageURL from a JSON object; a
		// missing key stays null and is not set on the builder.
		runSafelyOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				String contentURL = null, title = null, description = null, imageURL = null;
				// A parse failure is only logged; keys read before it keep their values, and the
				// dialog is still shown with them, or with none if the string was not JSON.
				try
				{
					JSONObject jsonObject = new JSONObject( jsonString );
					if( jsonObject.has( "contentURL" ) )
						contentURL = jsonObject.getString( "contentURL" );
					if( jsonObject.has( "title" ) )
						title = jsonObject.getString( "title" );
					if( jsonObject.has( "description" ) )
						description = jsonObject.getString( "description" );
					if( jsonObject.has( "imageURL" ) )
						imageURL = jsonObject.getString( "imageURL" );
				}
				catch( Exception ex )
				{
					Log.i( "Prime31", "error parsing out dialog parameters: " + ex );
				}

				ShareDialog shareDialog = new ShareDialog( FacebookPluginBase.getActivity() );
				// Registering on the shared manager lets onActivityResult route the result here;
				// success sends shareDialogSucceeded with JSON holding post_id, while cancel and
				// error send shareDialogFailed.
				shareDialog.registerCallback( _callbackManager, new FacebookCallback<Sharer.Result>()
				{
					@Override
					public void onSuccess( Sharer.Result result )
					{
						Bundle bundle = new Bundle();
						bundle.putString( "post_id", result.getPostId() );
						FacebookPlugin.this.UnitySendMessage( "shareDialogSucceeded", bundleToJSON( bundle ) );

						Log.i( "Prime31", "shareDialog onSuccess. postId: " + result.getPostId() );
						Log.i( "Prime31", "---------------------- bundle: " + bundleToJSON( bundle ) );
					}

					@Override
					public void onCancel()
					{
						FacebookPlugin.this.UnitySendMessage( "shareDialogFailed", "canceled" );
					}

					@Override
					public void onError( FacebookException error )
					{
						Log.i( "Prime31", "share dialog: onError: " + error );
						FacebookPlugin.this.UnitySendMessage( "shareDialogFailed", error.getMessage() );
					}
				} );

				// When link content cannot be shown, this is only logged and no message is sent to
				// the caller.
				if( ShareDialog.canShow( ShareLinkContent.class ) )
				{
					ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder();
					if( title != null )
						linkContent.setContentTitle( title );
					if( description != null )
						linkContent.setContentDescription( description );
					if( imageURL != null )
						linkContent.setImageUrl( Uri.parse( imageURL ) );
					if( contentURL != null )
						linkContent.setContentUrl( Uri.parse( contentURL ) );

					shareDialog.show( linkContent.build() );
				}
				else
				{
					Log.i( "Prime31", "Cannot present native share dialog. aborting." );
				}
			}
		} );
	}



	/**
	 * Shows the native Facebook app invitations dialog
	 * 
	 * @param appLinkUrl
	 * @param previewImageUrl
	 */
	public void showAppInviteDialog( final String appLinkUrl, final String previewImageUrl )
	{
		runSafelyOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Only a null appLinkUrl is rejected; an empty string goes to the builder, and
				// previewImageUrl is passed as given.
				if( appLinkUrl == null )
				{
					Log.e( "Prime31", "aborting sending the AppInviteDialog. The appLinkUrl parameter is missing and it is required." );
				}
				else
				{
					AppInviteContent content = new AppInviteContent.Builder()
							.setApplinkUrl( appLinkUrl )
							.setPreviewImageUrl( previewImageUrl )
							.build();

					AppInviteDialog dialog = new AppInviteDialog( FacebookPluginBase.getActivity() );
					// Invite results reuse the shareDialogSucceeded and shareDialogFailed names,
					// so by name alone the receiver cannot tell them from share results; the
					// success payload is the result's data bundle as JSON.
					dialog.registerCallback( _callbackManager, new FacebookCallback<AppInviteDialog.Result>()
					{
						@Override
						public void onSuccess( AppInviteDialog.Result result )
						{
							Log.i( "Prime31", "app invite dialog: onSuccess: " + result );
							FacebookPlugin.this.UnitySendMessage( "shareDialogSucceeded", bundleToJSON( result.getData() ) );
						}

						@Override
						public void onCancel()
						{
							FacebookPlugin.this.UnitySendMessage( "shareDialogFailed", "canceled" );
						}

						@Override
						public void onError( FacebookException error )
						{
							Log.i( "Prime31", "share dialog: onError: " + error );
							FacebookPlugin.this.UnitySendMessage( "shareDialogFailed", error.getMessage() );
						}
					} );

					// When canShow is false, this is only logged and no failure message is sent.
					if( dialog.canShow( content ) )
					{
						dialog.show( content );
					}
					else
					{
						Log.e( "Prime31", "cannot show AppInviteDialog. Facebook's canShow method returned false" );
					}
				}
			}
		} );
	}


	/**
	 * Shows the native Facebook game request dialog
	 * 
	 * @param jsonString
	 */
	public void showGameRequestDialog( final String jsonString )
	{
		runSafelyOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Unset fields stay off the builder, except message and title, which are always
				// passed even when null.
				String title = null, message = null, objectId = null, data = null;
				GameRequestContent.ActionType actionType = GameRequestContent.ActionType.SEND;
				// Records whether a recognized action type was given, because actionType starts as
				// SEND only as a placeholder; an empty or unknown actionType leaves the action
				// unset.
				Boolean hasActionType = false;
				ArrayList<String> recipients = new ArrayList<String>();
				ArrayList<String> recipientSuggestions = new ArrayList<String>();
				try
				{
					JSONObject jsonObject = new JSONObject( jsonString );
					if( jsonObject.has( "title" ) )
						title = jsonObject.getString( "title" );
					if( jsonObject.has( "message" ) )
						message = jsonObject.getString( "message" );
					if( jsonObject.has( "objectId" ) )
						objectId = jsonObject.getString( "objectId" );
					if( jsonObject.has( "data" ) )
						data = jsonObject.getString( "data" );

					if( jsonObject.has( "actionType" ) && jsonObject.getString( "actionType" ).length() > 0 )
					{
						String action = jsonObject.getString( "actionType" );

						// Matching is case-sensitive: "askfor" matches no case, so the request
						// goes out without an action type.
						switch( action )
						{
							case "Send":
								hasActionType = true;
								actionType = GameRequestContent.ActionType.SEND;
								break;
							case "AskFor":
								hasActionType = true;
								actionType = GameRequestContent.ActionType.ASKFOR;
								break;
							case "Turn":
								hasActionType = true;
								actionType = GameRequestContent.ActionType.TURN;
								break;
						}
					}

					// An absent key sets the list to null, while a present but empty array leaves
					// it empty; the size check below skips setRecipients in both cases.
					if( jsonObject.has( "recipients" ) )
					{
						JSONArray arr = jsonObject.getJSONArray( "recipients" );
						for( int i = 0; i < arr.length(); i++ )
							recipients.add( arr.getString( i ) );
					}
					else
					{
						recipients = null;
					}

					if( jsonObject.has( "recipientSuggestions" ) )
					{
						JSONArray arr = jsonObject.getJSONArray( "recipientSuggestions" );
						for( int i = 0; i < arr.length(); i++ )
							recipientSuggestions.add( arr.getString( i ) );
					}
					else
					{
						recipientSuggestions = null;
					}
				}
				catch( Exception ex )
				{
					// A parse failure partway keeps what was read so far, e.g. a title read before
					// a malformed recipients array, and the dialog is still built from it.
					Log.i( "Prime31", "error parsing out dialog parameters: " + ex );
				}

				GameRequestContent.Builder builder = new GameRequestContent.Builder().setMessage( message ).setTitle( title );

				if( hasActionType )
				{
					Log.i( "Prime31", "Setting actionType on GameRequestContent: " + actionType );
					builder.setActionType( actionType );
				}

				if( data != null && data.length() > 0 )
					builder.setData( data );

				if( objectId != null && objectId.length() > 0 )
					builder.setObjectId( objectId );

				if( recipientSuggestions != null && recipientSuggestions.size() > 0 )
					builder.setSuggestions( recipientSuggestions );

				if( recipients != null && recipients.size() > 0 )
					builder.setRecipients( recipients );

				GameRequestContent content = builder.build();

				GameRequestDialog requestDialog = new GameRequestDialog( FacebookPluginBase.getActivity() );
				requestDialog.registerCallback( _callbackManager, new FacebookCallback<GameRequestDialog.Result>()
				{
					@Override
					public void onSuccess( GameRequestDialog.Result result )
					{
						Bundle bundle = new Bundle();
						bundle.putString( "request", result.getRequestId() );
						// The recipient list is copied into a String array so bundleToJSON gets
						// the request id under "request" and the recipients under "to".
						bundle.putStringArray( "to", result.getRequestRecipients().toArray( new String[result.getRequestRecipients().size()] ) );

						Log.i( "Prime31", "game request dialog: onSuccess: " + result );
						FacebookPlugin.this.UnitySendMessage( "gameDialogSucceeded", bundleToJSON( bundle ) );
					}

					@Override
					public void onCancel()
					{
						// Game request outcomes use their own gameDialogSucceeded/gameDialogFailed
						// names, unlike share and invite.
						FacebookPlugin.this.UnitySendMessage( "gameDialogFailed", "canceled" );
					}

					@Override
					public void onError( FacebookException error )
					{
						Log.i( "Prime31", "share dialog: onError: " + error );
						FacebookPlugin.this.UnitySendMessage( "gameDialogFailed", error.getMessage() );
					}
				} );

				if( requestDialog.canShow( content ) )
				{
					requestDialog.show( content );
				}
				else
				{
					Log.e( "Prime31", "cannot show GameRequestDialog. Facebook's canShow method returned false" );
				}
			}
		} );
	}



	/**
	 * Facebook Graph request
	 * 
	 * @param graphPath
	 * @param httpMethod
	 * @param json
	 */
	public void graphRequest( final String graphPath, final String httpMethod, final String json )
	{
		// The parameters are converted from JSON on the calling thread, so the Runnable captures a
		// ready Bundle.
		final Bundle parameters = bundleFromJSON( json );
		runSafelyOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// The method string is upper-cased and looked up in HttpMethod, so "get" becomes
				// GET; a name outside the enum makes valueOf throw IllegalArgumentException. The
				// current token may be null when no user is logged in.
				GraphRequest req = new GraphRequest( AccessToken.getCurrentAccessToken(), graphPath, parameters, HttpMethod.valueOf( httpMethod.toUpperCase() ) );
				req.setCallback( new GraphRequest.Callback()
				{
					@Override
					public void onCompleted( GraphResponse response )
					{
						// An error takes priority over data; a response with no error, object or
						// array sends no message at all.
						if( response.getError() != null )
							FacebookPlugin.this.UnitySendMessage( "graphRequestFailed", response.getError().getErrorMessage() );
						else if( response.getJSONObject() != null )
							FacebookPlugin.this.UnitySendMessage( "graphRequestCompleted", response.getJSONObject().toString() );
						else if( response.getJSONArray() != null )
							FacebookPlugin.this.UnitySendMessage( "graphRequestCompleted", response.getJSONArray().toString() );
					}
				} );

				// executeAsync runs the request off the calling thread and invokes the callback
				// when it completes.
				req.executeAsync();
			}
		} );
	}


	/**
	 * legacy REST calls are no longer supported. This only logs an error.
	 * 
	 * @param httpMethod
	 * @param restMethod
	 * @param json
	 */
	public void restRequest( String httpMethod, String restMethod, String json )
	{
		Log.e( "Prime31", "Facebook REST requests are no longer supported by Facebook since the Graph API 2.1 was released" );
	}


	/**
	 * no longer part of the Facebook SDK. This only logs a warning.
	 * 
	 * @param version
	 */
	public void setAppVersion( String version )
	{
		Log.w( "Prime31", "setting the app version is no longer in the Facebook SDK. The data in your AndroidManifest.xml will be used by the SDK." );
	}


	/**
	 * logs the specified eventName to Facebook
	 * 
	 * @param eventName
	 */
	public void logEvent( String eventName )
	{
		// Null only before onCreate has created the logger; in that case the event is dropped with
		// a warning.
		if( _logger == null )
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
		else
			_logger.logEvent( eventName );
	}


	/**
	 * logs the purchase amount along with the currency
	 * 
	 * @param amount
	 * @param currency
	 */
	public void logPurchaseEvent( double amount, String currency )
	{
		// Currency.getInstance needs an ISO 4217 code such as "USD" and throws
		// IllegalArgumentException for an unknown one; BigDecimal.valueOf uses the double's
		// shortest decimal form, so 1.99 stays 1.99.
		if( _logger == null )
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
		else
			_logger.logPurchase( BigDecimal.valueOf( amount ), Currency.getInstance( currency ) );
	}


	/**
	 * logs the specified eventName to Facebook with the key/values in the JSON string
	 * 
	 * @param eventName
	 * @param json
	 */
	public void logEventWithParameters( String eventName, String json )
	{
		// The JSON object's key/value pairs become the event's parameter Bundle through
		// bundleFromJSON.
		if( _logger == null )
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
		else
			_logger.logEvent( eventName, bundleFromJSON( json ) );
	}


	/**
	 * logs the specified eventName to Facebook along with a numeric value that will be summed into a total for that eventName
	 * 
	 * @param eventName
	 * @param valueToSum
	 */
	public void logEventAndValueToSum( String eventName, double valueToSum )
	{
		if( _logger == null )
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
		else
			_logger.logEvent( eventName, valueToSum );
	}


	/**
	 * logs the specified eventName to Facebook along with a numeric value that will be summed into a total for that eventName along with the key/values in the JSON string
	 * 
	 * @param eventName
	 * @param valueToSum
	 * @param json
	 */
	public void logEventAndValueToSumWithParameters( String eventName, double valueToSum, String json )
	{
		// Combines the two forms above: both the summed value and the parameter Bundle are sent
		// with the event.
		if( _logger == null )
			Log.w( "Prime31", "null logger. Most likely this means a session is not currently active." );
		else
			_logger.logEvent( eventName, valueToSum, bundleFromJSON( json ) );
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// End Facebook plugin interface methods
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
