/*
 * Robolectric tests of what FxGamesCustomActivity does around Unity. One test covers the graphics
 * flag it adds to the command line from the device's maker, model and GL ES version. Another
 * covers passing new and recreated intents to RuStoreUnityBillingClient.onNewIntent, even when
 * that call throws. The rest check UnityTimeoutHelper and PaymentInfo equality.
 */
package es.calrerio.customunityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import es.calrerio.utils.UnityTimeoutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import ru.rustore.unitysdk.billingclient.RuStoreUnityBillingClient;
import ru.vk.store.sdk.lib.payment.info.aidl.model.PaymentInfo;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    /** Launches the activity on a device of this maker, model and GL ES version; the command line it gave Unity. */
    private static String commandLine(String manufacturer, String model, int glEs, String unityExtra) {
        // Maker and model are set before the build, so they are in place when the activity sets
        // up.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = glEs;
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x30002 is 3.2 and
        // 0x20000 is 2.0.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        // The unity extra comes first on the expected command line, before the graphics flag; null
        // or empty adds nothing.
        Intent launch = new Intent().putExtra("unity", unityExtra);
        ViewGroup content = Robolectric.buildActivity(FxGamesCustomActivity.class, launch).setup().get().findViewById(android.R.id.content);
        // The UnityPlayer is expected as the first child of the content view.
        return ((UnityPlayer) content.getChildAt(0)).getCommandLine();
    }

    @Test
    public void graphicsFlagFollowsTheDevice() {
        // SM-S918B and SM-F956U expect Vulkan whatever the GL ES version or the maker's case.
        // SM-A546B follows its GL ES version. Other makers use the GL ES version alone, so
        // Google's S918 gets GLES 3.0.
        assertEquals("-force-vulkan", commandLine("samsung", "SM-S918B", 0x30002, null));
        assertEquals("-a -force-vulkan", commandLine("Samsung", "SM-F956U", 0x20000, "-a"));
        assertEquals("-force-gles30", commandLine("samsung", "SM-A546B", 0x30000, ""));
        assertEquals("-a -force-gles30", commandLine("Google", "S918", 0x30001, "-a"));
        assertEquals("-force-gles20", commandLine("Google", "Pixel", 0x20000, null));
        assertEquals("-a -force-gles20", commandLine("samsung", "SM-A546B", 0x20000, "-a"));
    }

    @Test
    public void newIntentsAndRecreationReachRuStore() {
        RuStoreUnityBillingClient.receivedIntents.clear();
        ActivityController<FxGamesCustomActivity> controller = Robolectric.buildActivity(FxGamesCustomActivity.class).setup();
        Intent payment = new Intent(Intent.ACTION_VIEW, Uri.parse("galaxycontrol://rustore"));
        controller.newIntent(payment);
        // The very same Intent object arrives, not a copy.
        assertSame(payment, RuStoreUnityBillingClient.receivedIntents.get(0));

        // Recreating the activity passes an intent again, which makes two.
        controller.recreate();
        assertEquals(2, RuStoreUnityBillingClient.receivedIntents.size());

        // With onNewIntent throwing, neither newIntent nor recreate may fail, yet both calls must
        // still be attempted.
        try (MockedStatic<RuStoreUnityBillingClient> failing = Mockito.mockStatic(RuStoreUnityBillingClient.class)) {
            failing.when(() -> RuStoreUnityBillingClient.onNewIntent(Mockito.any())).thenThrow(new IllegalStateException("not initialized"));
            controller.newIntent(payment);
            controller.recreate();
            failing.verify(() -> RuStoreUnityBillingClient.onNewIntent(Mockito.any()), Mockito.times(2));
        }
    }

    @Test
    public void unityTimeoutsAreAllSet() {
        // The arguments go, in order, to Pause, SurfaceDetach and Destroy.
        UnityTimeoutHelper.SetUnityTimeout(100, 200, 300);
        assertEquals(100, UnityPlayer.SynchronizationTimeout.Pause.getTimeout());
        assertEquals(200, UnityPlayer.SynchronizationTimeout.SurfaceDetach.getTimeout());
        assertEquals(300, UnityPlayer.SynchronizationTimeout.Destroy.getTimeout());
    }

    @Test
    public void paymentInfoIsEqualOnlyWhenAllFieldsMatch() {
        // Equality and the hash code depend on all three fields, and a PaymentInfo never equals a
        // String.
        PaymentInfo info = new PaymentInfo("inv", "ord", true);
        assertEquals(info, new PaymentInfo("inv", "ord", true));
        assertEquals(info.hashCode(), new PaymentInfo("inv", "ord", true).hashCode());
        assertNotEquals(info, new PaymentInfo("inv", "ord", false));
        assertNotEquals(info, new PaymentInfo("inv2", "ord", true));
        assertNotEquals(info, new PaymentInfo("inv", "ord2", true));
        assertNotEquals(info, "inv");
    }
}
