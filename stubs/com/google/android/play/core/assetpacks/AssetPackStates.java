package com.google.android.play.core.assetpacks;

import java.util.Map;

/**
 * Stand-in for Play Asset Delivery's states of the packs asked about, by name.
 */
public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
