// Stand-in for the Unity engine's activity (com.unity3d.player.UnityPlayerActivity): it lets the
// subclass adjust the "unity" command line extra, starts the player view with the result and shows it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String commandLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        mUnityPlayer = new UnityPlayer(this, commandLine);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
