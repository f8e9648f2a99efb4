/*
 * Extends the Unity player activity to forward lifecycle events to a Facebook plugin, a support
 * class and a billing client, and to choose the graphics API flag the engine starts with. New
 * intents go to the plugin and to the billing client, and activity results go to the support class
 * and then to the plugin. Before the engine starts, updateUnityCommandLineArguments appends
 * exactly one of three renderer flags, picked from a device model list and the reported OpenGL ES
 * version.
 */
package es.calrerio.customunityactivity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ixsafen.FacebookPlugin;
import com.unity3d.player.UnityPlayerActivity;

import gl.fx.galaxycontrol.fxSupport;

import ru.rustore.unitysdk.billingclient.RuStoreUnityBillingClient;

public class FxGamesCustomActivity extends UnityPlayerActivity {
	private static final String TAG = "FxGamesCustomActivity";

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FacebookPlugin.onNewIntent(intent);

		// The billing client may throw if it has not been set up yet. The exception is only
		// logged, so onNewIntent still completes normally.
		try {
			Log.i(TAG, "Passing onNewIntent intent to RuStoreBillingClient");
			RuStoreUnityBillingClient.onNewIntent(intent);
		} catch (Exception e) {
			Log.i(TAG, "RuStore not initialized for onNewIntent");
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookPlugin.onCreate(savedInstanceState);

        // On a fresh launch the saved state is null, so the launch intent is not forwarded here.
        // It is forwarded only when the activity is recreated from saved state.
        if (savedInstanceState != null) {
			try {
				Log.i(TAG, "Passing onCreate intent to RuStoreBillingClient");
				RuStoreUnityBillingClient.onNewIntent(getIntent());
			} catch (Exception e) {
				Log.i(TAG, "RuStore not initialized for onCreate");
			}
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fxSupport.onActivityResult(requestCode, resultCode, data);
		FacebookPlugin.onActivityResult(requestCode, resultCode, data);
	}

  /**
   * Joins the two arguments with one space, and returns the other side unchanged when either side
   * is null or empty: for example (null, "-force-vulkan") gives "-force-vulkan", and ("-a", "-b")
   * gives "-a -b".
   */
  private String appendCommandLineArgument(String currentCmdArgs, String newCmdArg)
    {
        if(newCmdArg == null || newCmdArg.isEmpty())
            return currentCmdArgs;

        if(currentCmdArgs == null || currentCmdArgs.isEmpty())
            return newCmdArg;

        return currentCmdArgs + " " + newCmdArg;
    }

	@Override
  protected String updateUnityCommandLineArguments(String cmdLine) {
    // The checks run in order, so a listed device gets the Vulkan flag even if it also supports
    // OpenGL ES 3.0. A device that matches neither check falls back to the OpenGL ES 2.0 flag.
    if(preferVulkan()) {
      Log.i(TAG, "set -force-vulkan to command line argument");
      cmdLine = appendCommandLineArgument(cmdLine, "-force-vulkan");
    }
    else if(supportsOpenGL3()) {
      Log.i(TAG, "set -force-gles30 to command line argument");
      cmdLine = appendCommandLineArgument(cmdLine, "-force-gles30");
    } else {
      Log.i(TAG, "set -force-gles20 to command line argument");
      cmdLine = appendCommandLineArgument(cmdLine, "-force-gles20");
    }

    return cmdLine;
  }

	/**
	 * Returns true only when the lowercased manufacturer contains the matched name and the model
	 * contains one of the listed substrings. Any exception leaves the result false.
	 */
	private boolean preferVulkan() {
		boolean result = false;

		try {
			Log.i(TAG, "Checking ability to use Vulkan ...");

				final String manufacturer = Build.MANUFACTURER;
				final String model = Build.MODEL;
				final String product = Build.PRODUCT;

			// Добавляем проверку для моделей Samsung
			if(manufacturer != null && product != null &&
					manufacturer.toLowerCase().contains("samsung") &&
							(model.contains("S731") ||
								model.contains("S911") ||
								model.contains("S918") ||
								model.contains("S921") ||
								model.contains("S926") ||
								model.contains("S928") ||
								model.contains("S931") ||
								model.contains("S936") ||
								model.contains("S937") ||
								model.contains("S938") ||
								model.contains("F936") ||
								model.contains("F731") ||
								model.contains("F741") ||
								model.contains("F761") ||
								model.contains("F766") ||
								model.contains("F946") ||
								model.contains("F956") ||
								model.contains("F966"))) {
				result = true;
			}

			Log.i(TAG, String.format(
				"Can use Vulkan: %b, manufacturer: %s, model: %s, product: %s",
				result, manufacturer, model, product));
		} catch (Exception e) {
			Log.e(TAG, "Checking ability to use Vulkan: " + e.getMessage(), e);
		}

    return result;
	}

	private boolean supportsOpenGL3() {
		boolean result = false;

		try {
			Log.i(TAG, "Checking supportsOpenGL3 ...");

			// reqGlEsVersion keeps the major version in the high 16 bits, so 0x30000 means 3.0.
			// For example, 0x30002 (3.2) passes and 0x20000 (2.0) fails. Any exception leaves the
			// result false.
			result = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;

	    Log.i(TAG, String.format("Supports OpenGL ES 3.0: %b", result));
		} catch (Exception e) {
			Log.e(TAG, "Checking supportsOpenGL3: " + e.getMessage(), e);
		}

		return result;
	}
}
