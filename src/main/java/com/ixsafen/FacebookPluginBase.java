package com.ixsafen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * What FacebookPlugin stands on: the one plugin instance, the game's activity, messages to the
 * game's Facebook manager object and the Bundle/JSON conversions.
 */
public class FacebookPluginBase
{
	private static final String MANAGER_NAME = "FacebookManager.Singleton";
	private static FacebookPlugin _instance;


	public static FacebookPlugin instance()
	{
		if( _instance == null )
			_instance = new FacebookPlugin();

		return _instance;
	}


	public static Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}


	public void UnitySendMessage( String method, String param )
	{
		UnityPlayer.UnitySendMessage( MANAGER_NAME, method, param == null ? "" : param );
	}


	/**
	 * runs the runnable on the UI thread. Whatever it throws is logged so that it cannot kill the app
	 */
	protected void runSafelyOnUiThread( final Runnable runnable )
	{
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					runnable.run();
				}
				catch( Exception e )
				{
					Log.e( "Prime31", "exception running command on UI thread: " + e );
				}
			}
		} );
	}


	/**
	 * Arrays and collections in the bundle become JSON arrays. Any failure returns "{}".
	 */
	protected String bundleToJSON( Bundle bundle )
	{
		try
		{
			JSONObject json = new JSONObject();
			for( String key : bundle.keySet() )
				json.put( key, JSONObject.wrap( bundle.get( key ) ) );

			return json.toString();
		}
		catch( Exception e )
		{
			Log.i( "Prime31", "error creating JSON from bundle: " + e.getMessage() );
			return "{}";
		}
	}


	/**
	 * Each value becomes a string. JSON that does not parse gives an empty Bundle.
	 */
	protected Bundle bundleFromJSON( String json )
	{
		Bundle bundle = new Bundle();
		try
		{
			JSONObject jsonObject = new JSONObject( json );
			Iterator<String> keys = jsonObject.keys();
			while( keys.hasNext() )
			{
				String key = keys.next();
				bundle.putString( key, jsonObject.getString( key ) );
			}
		}
		catch( Exception e )
		{
			Log.i( "Prime31", "error creating Bundle from JSON: " + e.getMessage() );
			bundle.clear();
		}

		return bundle;
	}
}
