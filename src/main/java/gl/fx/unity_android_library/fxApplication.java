/*
 * Application subclass that registers an activity lifecycle listener in its constructor and a
 * broadcast receiver for the C2DM receive action in onCreate, removes both in onTerminate, and
 * forwards low-memory events to fxSupport. The inner receiver only shows a short toast for each
 * matching broadcast.
 */
package gl.fx.unity_android_library;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import gl.fx.galaxycontrol.fxSupport;

//Package the native app as a type of application
public class fxApplication extends Application {

    /**
     * Created together with the object, so the constructor can register it before onCreate runs.
     */
    fxActivityCallbacks activity_listener = new fxActivityCallbacks();
    private   NotifyReceiver notifyReceiver = new NotifyReceiver();

    public fxApplication () {
        Log.i("Unity", "Starting application");
        registerActivityLifecycleCallbacks(activity_listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
        registerReceiver(notifyReceiver, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"), RECEIVER_EXPORTED);
    }

    @Override
    public void onTerminate() {
        unregisterReceiver(notifyReceiver);
        unregisterActivityLifecycleCallbacks(activity_listener);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        fxSupport.instance().sendLowMemoryToUnity();
    }

    private class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // for a test
            Toast.makeText(context, "RECEIVE MESSAGE", Toast.LENGTH_SHORT).show();
        }
    }


}
