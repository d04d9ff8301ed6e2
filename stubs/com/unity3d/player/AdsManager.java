package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the ad service. No ad network is reached here, so no ad is ever loaded: the
 * has... checks answer false and every show... call logs that no ad was shown.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";

    public void showVideo(String place) {
        Log.d(TAG, "no reward video shown at " + place);
    }

    public boolean hasVideo(String place) {
        return false;
    }

    public void showInterstitial(String place) {
        Log.d(TAG, "no interstitial shown at " + place);
    }

    public boolean hasInterstitial(String place) {
        return false;
    }

    public void showSplash(String place) {
        Log.d(TAG, "no splash ad shown at " + place);
    }

    public void showExit() {
        Log.d(TAG, "no exit ad shown");
    }
}
