package com.ixsafen;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Hands push notifications to the game while its activity is up.
 */
public class GoogleCloudMessagingPlugin
{
	private static GoogleCloudMessagingPlugin _instance;

	public static GoogleCloudMessagingPlugin instance()
	{
		if( _instance == null )
			_instance = new GoogleCloudMessagingPlugin();

		return _instance;
	}

	/**
	 * Returns false when the game's activity is not up, so that the caller posts the notification
	 * itself.
	 */
	public boolean receivedNotification( String json )
	{
		Activity activity = UnityPlayer.currentActivity;
		if( activity == null || activity.isFinishing() || activity.isDestroyed() )
			return false;

		UnityPlayer.UnitySendMessage( "GoogleCloudMessagingManager.Singleton", "notificationReceived", json );
		return true;
	}
}
