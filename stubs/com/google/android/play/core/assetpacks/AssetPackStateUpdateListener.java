package com.google.android.play.core.assetpacks;

/**
 * Stand-in for Play Asset Delivery's listener of pack state updates.
 */
public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
