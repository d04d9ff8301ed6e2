/*
 * Tests the smaller UnityBridge and EasEvent services: the EU flag and region from the default
 * locale, fixed flags and time sync, redeem codes, event and user property calls to the data
 * agent, and the vibrator. Results are read either from return values or from the last message
 * sent to Unity.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;
import java.util.Locale;

public class ServicesTest extends GameTest {

    /**
     * The last message sent to Unity; it throws if nothing has been sent.
     */
    private static String lastSent() {
        return sent().get(sent().size() - 1);
    }

    @Test
    public void euAndRegionFollowTheDeviceCountry() {
        // The default locale is process-wide, and both the EU flag and the region follow its
        // country.
        Locale.setDefault(Locale.GERMANY);
        assertTrue(bridge.IsEu());
        bridge.GetRegion();
        assertEquals("UnityBridge.GetRegion DE", lastSent());

        Locale.setDefault(Locale.US);
        assertFalse(bridge.IsEu());
        bridge.GetRegion();
        assertEquals("UnityBridge.GetRegion US", lastSent());

        // Locale.ENGLISH has no country, so GetRegion sends nothing.
        Locale.setDefault(Locale.ENGLISH);
        int count = sent().size();
        bridge.GetRegion();
        assertEquals(count, sent().size());
    }

    @Test
    public void flagsAndTime() {
        assertEquals(-1, bridge.UmpStatus());
        assertTrue(bridge.RequestUseSdkConfig());
        assertFalse(bridge.RequestConfig());
        assertFalse(bridge.RequestLogConfig());
        assertEquals(0, EasEvent.GetDebug());
        // The timestamp is in seconds and must be within 2 of the test's own clock.
        assertEquals(System.currentTimeMillis() / 1000, bridge.GetTimeStamp(), 2);

        bridge.SyncServerTime();
        assertTrue(lastSent().matches("UnityBridge\\.OnSyncTime \\d{14}"));
        // The flag is static, so the finally block resets it; the local time source shows only in
        // the UnityBridge log line starting with LocationTime.
        UnityBridge.isUseLocationTime = true;
        try {
            bridge.SyncServerTime();
        } finally {
            UnityBridge.isUseLocationTime = false;
        }
        assertTrue(lastSent().matches("UnityBridge\\.OnSyncTime \\d{14}"));
        assertTrue(logs("UnityBridge").get(logs("UnityBridge").size() - 1).startsWith("LocationTime"));
    }

    @Test
    public void redeemCodeRewardsOncePerUser() throws InterruptedException {
        // Before login the code fails; after login it rewards 100 gems once, and a repeat, an
        // unknown code and an empty code each fail.
        bridge.RedeemReward("WELCOME100");
        initLogin();
        bridge.RedeemReward("WELCOME100");
        bridge.RedeemReward("WELCOME100");
        bridge.RedeemReward("NOSUCHCODE");
        bridge.RedeemReward("");
        assertEquals(Arrays.asList("UnityBridge.OnRedeemReward {\"fail\":1}",
                "UnityBridge.OnRedeemReward {\"gem\":100}", "UnityBridge.OnRedeemReward {\"fail\":1}",
                "UnityBridge.OnRedeemReward {\"fail\":1}", "UnityBridge.OnRedeemReward {\"fail\":1}"),
                sentMatching("OnRedeemReward"));
    }

    @Test
    public void eventsReachTheDataAgent() {
        int start = logs(YFDataAgent.TAG).size();
        EasEvent.Event_guide("{\"step\":1}");
        EasEvent.Event_UpStart("{\"level\":3}");
        // Input that is not JSON is sent as an empty property map rather than raising an error.
        EasEvent.Event_login("not json");
        // A plain string argument is logged under the behavior key.
        EasEvent.Event_select_archive("remote");
        EasEvent.Event_userlogin("10000001", "Google");
        assertEquals(Arrays.asList("trackEvents guide {step=1}", "trackEvents up_star {level=3}",
                "trackEvents login {}", "trackEvents select_archive {behavior=remote}",
                "setLoginAccount 10000001 Google"), logsAfter(YFDataAgent.TAG, start));
    }

    @Test
    public void userPropertiesAreSetOnceSetOrAdded() {
        int start = logs(YFDataAgent.TAG).size();
        // Each log line shows the call and then the stored result: set-once keeps 3 over 7, set
        // replaces, and add sums 5 and 2.5 into 7.5.
        EasEvent.Event_UserSetOnce("first_level", 3);
        EasEvent.Event_UserSetOnce("first_level", 7);
        EasEvent.Event_UserSet("vip", 1);
        EasEvent.Event_UserSet("vip", "gold");
        EasEvent.Event_UserAdd("coins", 5);
        EasEvent.Event_UserAddD("coins", 2.5);
        // The debug flag is set once as 0, the same value GetDebug returns in flagsAndTime.
        EasEvent.Event_UserIsdebug();
        EasEvent.Event_UserGameVersion("1.2.3");
        assertEquals(Arrays.asList("trackUserSetOnce {first_level=3} -> {first_level=3}",
                "trackUserSetOnce {first_level=7} -> {first_level=3}",
                "trackUserSet {vip=1} -> {vip=1}", "trackUserSet {vip=gold} -> {vip=gold}",
                "trackUserAdd {coins=5} -> {coins=5}", "trackUserAdd {coins=2.5} -> {coins=7.5}",
                "trackUserSetOnce {is_debug=0} -> {is_debug=0}",
                "trackUserSet {last_version=1.2.3} -> {last_version=1.2.3}"), logsAfter(YFDataAgent.TAG, start));
    }

    @Test
    public void vibratorRunsForTheTimeAsked() {
        ShadowVibrator vibrator = shadowOf((Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE));
        bridge.StartVibrator(250);
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());
        // A second call replaces the duration rather than adding to it.
        bridge.StartVibrator(40);
        assertTrue(vibrator.isVibrating());
        assertEquals(40, vibrator.getMilliseconds());
    }
}
