package com.ixsafen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push settings kept in the app's SharedPreferences: for a notification key, an alternate key to
 * read from the payload ("alternateKey." + key) and a default value ("defaultValue." + key).
 */
public class PushPrefs
{
	public static final String PREFS_NAME = "PushPrefs";
	private final SharedPreferences _prefs;

	public PushPrefs( Context context )
	{
		_prefs = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
	}

	public boolean containsNotificationAlternateKey( String key )
	{
		return _prefs.contains( "alternateKey." + key );
	}

	public String getNotificationAlternateKey( String key )
	{
		return _prefs.getString( "alternateKey." + key, null );
	}

	public boolean containsNotificationDefaultValueForKey( String key )
	{
		return _prefs.contains( "defaultValue." + key );
	}

	public String getDefaultValueForNotificationKey( String key )
	{
		return _prefs.getString( "defaultValue." + key, null );
	}
}
