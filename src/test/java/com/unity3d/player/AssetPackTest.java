/*
 * Tests the asset pack flow that PackManager.Init starts when the activity is created: the status
 * codes sent to Unity through OnResState, the download progress, the path handed over once the
 * pack is ready, and how cancel, refetch, lost network and Wi-Fi confirmation behave. Each test
 * begins with the activity that GameTest's setup has already started and idled, so a test's first
 * check sees the messages from that start.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class AssetPackTest extends GameTest {

    /**
     * The directory under the app's files dir where the delivered pack's assets are expected; the
     * OnResPath message must carry exactly this path.
     */
    private String assetsPath() {
        return new File(controller.get().getFilesDir(), "assetpacks/online_packe/assets").getPath();
    }

    /**
     * Calls onLost on every network callback registered with the shadow ConnectivityManager, as if
     * the system had reported the network gone.
     */
    private void loseNetwork() {
        ConnectivityManager connectivity = controller.get().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
    }

    @Test
    public void missingPackIsDeliveredThenFoundAtTheNextStart() {
        // Before any looper time passes, only the one status message from the start has gone out,
        // and the asset cannot be loaded yet.
        assertEquals(Collections.singletonList("UnityBridge.OnResState 8"), sent());
        assertFalse(bridge.IsLoadAsset());
        // One second of looper time lets the delivery run to its end: progress at 50 and then 100
        // percent, then the path.
        idle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("UnityBridge.OnResState 8", "UnityBridge.OnResState 1",
                "UnityBridge.OnDownloading 50.00", "UnityBridge.OnResState 2",
                "UnityBridge.OnDownloading 100.00", "UnityBridge.OnResState 2", "UnityBridge.OnResState 3",
                "UnityBridge.OnResState 4", "UnityBridge.OnResPath " + assetsPath(), "UnityBridge.OnResState 4"), sent());
        assertTrue(bridge.IsLoadAsset());

        // Clearing the log and starting a second activity shows that the pack, now on disk, is
        // found at once: only the ready status and the path are sent, with no download.
        ShadowLog.clear();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertEquals(Arrays.asList("UnityBridge.OnResState 4", "UnityBridge.OnResPath " + assetsPath()), sent());
    }

    @Test
    public void localResourcesNeedNoDelivery() {
        ShadowLog.clear();
        // The flag is static and outlives the test, so the finally block must reset it or later
        // tests would skip delivery.
        UnityBridge.isUseLocationRes = true;
        try {
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            assertTrue(bridge.IsLoadAsset());
        } finally {
            UnityBridge.isUseLocationRes = false;
        }
        assertEquals(Arrays.asList("UnityBridge.OnResState 4", "UnityBridge.OnLocationResPath 0"), sent());
    }

    @Test
    public void canceledDeliveryIsFetchedAgain() {
        // 150 ms lets the delivery start but not finish, so the cancel hits a download in
        // progress.
        idle(Duration.ofMillis(150));
        bridge.CancelFetchRes();
        assertEquals("UnityBridge.OnResState 6", sent().get(sent().size() - 1));
        idle(Duration.ofSeconds(1));
        assertFalse(bridge.IsLoadAsset());

        bridge.FetchRes();
        idle(Duration.ofSeconds(1));
        assertTrue(bridge.IsLoadAsset());
        assertEquals("UnityBridge.OnResState 4", sent().get(sent().size() - 1));
    }

    @Test
    public void lostNetworkFailsOnlyADownload() {
        // The network is reported lost at three points in the delivery's timeline, yet exactly one
        // state 5 message must result.
        loseNetwork();
        idle(Duration.ofMillis(250));
        loseNetwork();
        idle(Duration.ofSeconds(1));
        loseNetwork();
        assertEquals(Collections.singletonList("UnityBridge.OnResState 5"), sentMatching("OnResState 5"));
    }

    @Test
    public void wifiConfirmationIsAskedOnce() {
        // Two calls in a row must log only once under the AssetPackManager tag, so the second call
        // does not ask again.
        bridge.WaitForWifi();
        bridge.WaitForWifi();
        assertEquals(1, logs("AssetPackManager").size());
    }
}
