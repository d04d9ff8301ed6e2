package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Adjust's SDK. Adjust's servers, which hand out the device id and the attribution,
 * can't be reached here: onCreate issues this install's device id itself and attributes the install
 * as Adjust does one that no ad led to (organic), telling the config's listener on the main looper,
 * and tracked events and sharing options are only logged under the tag "Adjust".
 */
public class Adjust {
    static final String TAG = "Adjust";

    private static String adid;
    private static AdjustAttribution attribution;

    public static void onCreate(AdjustConfig config) {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            attribution = new AdjustAttribution();
            attribution.trackerName = "Organic";
            attribution.network = "Organic";
        }
        Log.d(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment + " adid=" + adid);
        new Handler(Looper.getMainLooper()).post(() -> config.onAttributionChangedListener.onAttributionChanged(attribution));
    }

    public static String getAdid() {
        return adid;
    }

    /**
     * Null until onCreate has attributed the install.
     */
    public static AdjustAttribution getAttribution() {
        return attribution;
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
