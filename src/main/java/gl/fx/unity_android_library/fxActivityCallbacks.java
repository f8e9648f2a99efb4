/*
 * Lifecycle callbacks that make the newest created or resumed activity the one fxSupport uses and
 * forward resume and pause to FacebookPlugin's static hooks.
 */
package gl.fx.unity_android_library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixsafen.FacebookPlugin;

import gl.fx.galaxycontrol.fxSupport;

/**
 * Keeps fxSupport's activity on the one created or resumed last, and hands resume and pause on to
 * the Facebook plugin.
 */
public class fxActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        fxSupport._activity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // This is set again on resume, so going back to an earlier activity makes it current once
        // more; nothing clears it on destroy, so a destroyed activity stays referenced until
        // another arrives.
        fxSupport._activity = activity;
        FacebookPlugin.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        FacebookPlugin.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
