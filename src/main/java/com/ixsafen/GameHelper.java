/*
 * Serves as both the connection and the connection-failure listener for a GoogleApiClient, and
 * getApiClient hands back the stored client unchanged.
 */
package com.ixsafen;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Holds the Play Games API client; fxSupport sets it into mGoogleApiClient. Connection events are
 * only logged.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Nothing in this class assigns it, so getApiClient returns null until it is set from outside,
	 * and a failure is reported only by its error code.
	 */
	private GoogleApiClient mGoogleApiClient = null;

	public GoogleApiClient getApiClient()
	{
		return mGoogleApiClient;
	}

	@Override
	public void onConnected( Bundle connectionHint )
	{
		Log.i( "Prime31", "Play Games connected" );
	}

	@Override
	public void onConnectionSuspended( int cause )
	{
		Log.i( "Prime31", "Play Games connection suspended: " + cause );
	}

	@Override
	public void onConnectionFailed( ConnectionResult result )
	{
		Log.i( "Prime31", "Play Games connection failed: " + result.getErrorCode() );
	}
}
