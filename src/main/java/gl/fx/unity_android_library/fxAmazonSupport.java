package gl.fx.unity_android_library;

import android.util.Log;

import com.amazon.device.messaging.ADM;

import gl.fx.galaxycontrol.fxSupport;

/**
 * Sets up Amazon Device Messaging once per process and passes the registration id to Unity.
 */
public class fxAmazonSupport {
	static ADM adm_instance = null;

	public static void initializeADM() {
		// Check whether ADM exists and is supported, the first time this code runs
		if(adm_instance != null) {
			Log.d("Unity", "ADM already initialized. Doing nothing.");
			return;
		}

		boolean ADMAvailable = false;
		try {
			// Probes for the class so devices without ADM skip the constructor below.
			Class.forName("com.amazon.device.messaging.ADM");
			ADMAvailable = true;
		} catch (ClassNotFoundException e) {
			// Not available
			Log.e("Unity", "ADM is not available!");
		}

		if (ADMAvailable) {
			adm_instance = new ADM(fxSupport.instance().getActivity());

			// If already registered an ID is returned, otherwise start registering
			if (adm_instance.getRegistrationId() == null) {
				// Initiate the registration process.
				adm_instance.startRegister();
			} else {
				// Only an existing id is sent here.
				sendAdmRegistrationID(adm_instance.getRegistrationId());
			}
		}
	}

	public static void sendAdmRegistrationID(String reg_id) {
		fxSupport.instance().UnitySendMessage("AmazonHelper.Singleton", "__java_onAdmIDReceived", reg_id);
	}
}
