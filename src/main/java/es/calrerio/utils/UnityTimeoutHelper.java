/*
 * Sets the engine's pause, surface-detach and destroy synchronization timeouts in one call and
 * logs the values in milliseconds. The method is synchronized on the class, so concurrent calls
 * cannot interleave the three setters.
 */
package es.calrerio.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityTimeoutHelper {
    public synchronized static void SetUnityTimeout(int pause, int surfaceDetach, int destroy) {
        //Modify the timeout values accordingly
        UnityPlayer.SynchronizationTimeout.Pause.setTimeout(pause);
        UnityPlayer.SynchronizationTimeout.SurfaceDetach.setTimeout(surfaceDetach);
        UnityPlayer.SynchronizationTimeout.Destroy.setTimeout(destroy);

        Log.i("UnityTimeoutHelper", String.format(
            "Set Unity timeouts: Pause = %d ms, SurfaceDetach = %d ms, Destroy = %d ms",
            pause, surfaceDetach, destroy));
    }
}
