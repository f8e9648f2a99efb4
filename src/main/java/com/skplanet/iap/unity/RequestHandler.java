/*
 * Receives the coded messages that IapManager posts on the main looper. For each one it picks a
 * Unity method by code and sends the message text to the Unity object TStoreIapManager.Singleton.
 */
package com.skplanet.iap.unity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class RequestHandler extends Handler {
	/**
	 * Codes 0 and 1 are errors and 100 and 200 are successes; each code maps to exactly one Unity
	 * method in handleMessage.
	 */
	public static final int PURCHASE_ERROR = 0;
	public static final int COMMAND_ERROR = 1;
	public static final int PURCHASE_SUCCESS = 100;
	public static final int COMMAND_SUCCESS = 200;
	
	public RequestHandler(Looper mainLooper)
	{
		super(mainLooper);
	}
	
	@Override
	public void handleMessage(Message msg) {
		int code = msg.what;

		Log.d("Unity", "Got tsore message. code : " + code);
		// The casts below require obj to be a String; every message IapManager sends carries one.
		Log.d("Unity", "Got tsore message. obj: " + msg.obj);
		
		switch (code) {
		case PURCHASE_ERROR:
			UnityPlayer.UnitySendMessage("TStoreIapManager.Singleton", "PurchaseError", (String)msg.obj);
			break;
			
		case COMMAND_ERROR:
			UnityPlayer.UnitySendMessage("TStoreIapManager.Singleton", "CommandError", (String)msg.obj);
			break;
			
		case PURCHASE_SUCCESS:
			UnityPlayer.UnitySendMessage("TStoreIapManager.Singleton", "PurchaseComplete", (String)msg.obj);
			break;
			
		case COMMAND_SUCCESS:
			UnityPlayer.UnitySendMessage("TStoreIapManager.Singleton", "CommandComplete", (String)msg.obj);
			break;
		// Unknown codes are dropped, so nothing reaches Unity for them.
		default:
			break;
		}
	}
};
