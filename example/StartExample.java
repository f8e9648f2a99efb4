// The app's start (mvn -B -Pstart test): Robolectric launches FxGamesCustomActivity from the manifest
// with a deep link, the game's part makes a few plug-in calls, and what reached the Unity stand-in
// is printed.
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixsafen.FacebookPlugin;
import com.unity3d.player.UnityPlayer;

import es.calrerio.customunityactivity.FxGamesCustomActivity;
import gl.fx.galaxycontrol.fxSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("galaxycontrol://invite?from=example"));
        Activity activity = Robolectric.buildActivity(FxGamesCustomActivity.class, launch).setup().get();
        System.out.println("started " + activity.getLocalClassName());

        fxSupport.instance().TakeScreenshot("/sdcard/galaxycontrol.png");
        fxSupport.instance().sendLowMemoryToUnity();
        System.out.println("game asks getAppLaunchUrl: " + FacebookPlugin.instance().getAppLaunchUrl());
        System.out.println("game asks getFreeDiskSpace: " + fxSupport.getFreeDiskSpace() + " MB");

        System.out.println("reached the Unity stand-in:");
        for (String[] message : UnityPlayer.sentMessages)
            System.out.println("  " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
    }
}
