/*
 * Checks what the activity's start leaves behind: SDK logs, Adjust's ad id and consent, the
 * current activity, the managers, the first asset pack status and remote config values, and that
 * no ad is ever loaded.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void startJoinsTheAppsParts() {
        assertFalse(logs("SafeDK").isEmpty());
        assertNotNull(Adjust.getAdid());
        // Consent flags sent to Adjust at start, with the sharing flag left null.
        assertTrue(logs("Adjust").contains("trackThirdPartySharing enabled=null "
                + "[google_dma.eea=1, google_dma.ad_personalization=1, google_dma.ad_user_data=1]"));
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertNotNull(UnityPlayerActivity.adsManager);
        assertTrue(BillingManager.isReady);
        assertTrue(sent().contains("UnityBridge.OnResState 8"));
        // An unknown key returns an empty string, not null.
        assertEquals("0", bridge.GetRemoteConfig("adjust_iaa_iap_gp"));
        assertEquals("", bridge.GetRemoteConfig("no_such_key"));
    }

    @Test
    public void adsAreNeverLoadedHere() {
        assertFalse(bridge.IsRewardAdLoaded("shop"));
        // Showing a reward ad that was never loaded returns 0.
        assertEquals(0, bridge.ShowRewardAd("shop"));
        assertFalse(bridge.IsReadyInterstitial("level_end"));
        bridge.OnRewardGet();
        assertEquals("UnityBridge.OnRewardGet success", sent().get(sent().size() - 1));
    }
}
