// Stand-in for Amazon Device Messaging (a push service, not served here): the registration id is
// null until the device has one (set it on the stand-in), and startRegister records the request.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
    public static String registrationId;
    public static int registerRequests;

    public ADM(Context context) {
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void startRegister() {
        registerRequests++;
    }
}
