// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine itself
// is not rebuilt: this view only records the command line it was started with and every message
// sent to the game, so that the game's part (the example, the tests) can read them.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Each message as {object, method, parameter}, oldest first. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    private final String commandLine;

    public UnityPlayer(Activity activity, String commandLine) {
        super(activity);
        currentActivity = activity;
        this.commandLine = commandLine;
        Log.i("UnityPlayer", "started with command line: " + commandLine);
    }

    public String getCommandLine() {
        return commandLine;
    }

    public static void UnitySendMessage(String gameObject, String method, String parameter) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + "(" + parameter + ")");
        sentMessages.add(new String[] { gameObject, method, parameter });
    }

    public enum SynchronizationTimeout {
        Pause, SurfaceDetach, Destroy;

        private int timeout;

        public void setTimeout(int milliseconds) {
            timeout = milliseconds;
        }

        public int getTimeout() {
            return timeout;
        }
    }
}
