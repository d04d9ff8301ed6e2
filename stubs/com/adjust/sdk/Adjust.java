package com.adjust.sdk;

import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Adjust's SDK. Adjust's servers, which hand out the device id and the attribution,
 * can't be reached here: onCreate issues this install's device id itself, there is no attribution,
 * and tracked events and sharing options are only logged under the tag "Adjust".
 */
public class Adjust {
    static final String TAG = "Adjust";

    private static String adid;

    public static void onCreate(AdjustConfig config) {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        Log.d(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment + " adid=" + adid);
    }

    public static String getAdid() {
        return adid;
    }

    /**
     * No attribution service here, so this is always null and the listener is never called.
     */
    public static AdjustAttribution getAttribution() {
        return null;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event.eventToken + " " + event.callbackParameters);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.d(TAG, "trackThirdPartySharing enabled=" + sharing.isEnabled + " " + sharing.granularOptions);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
