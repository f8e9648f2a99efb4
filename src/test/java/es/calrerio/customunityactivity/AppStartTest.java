/*
 * Checks that the launcher activity, running under fxApplication, becomes the current activity for
 * both UnityPlayer and fxSupport. It also checks that it starts Unity with the graphics flag
 * chosen for the default device.
 */
package es.calrerio.customunityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import gl.fx.galaxycontrol.fxSupport;
import gl.fx.unity_android_library.fxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherActivityStartsUnityWithTheChosenCommandLine() {
        // The test relies on the manifest naming fxApplication as the application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof fxApplication);
        Activity activity = Robolectric.buildActivity(FxGamesCustomActivity.class).setup().get();

        // Both static references must point at the newly built activity itself.
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, fxSupport.instance().getActivity());
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's device reports no GL ES 3 and is no listed Samsung model
        assertEquals("-force-gles20", player.getCommandLine());
    }
}
