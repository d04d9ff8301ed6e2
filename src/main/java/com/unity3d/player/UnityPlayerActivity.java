package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity: it starts the Unity player, then the billing and ad managers that
 * UnityBridge uses, then the asset pack check.
 */
public class UnityPlayerActivity extends Activity {
    public static AdsManager adsManager;
    public static BillingManager billingManager;

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player sets UnityPlayer.currentActivity, which BillingManager and PackManager read.
        mUnityPlayer = new UnityPlayer(this);
        billingManager = new BillingManager();
        adsManager = new AdsManager();
        PackManager.Init();
    }
}
