package com.google.android.play.core.assetpacks;

import android.content.Context;

/**
 * Stand-in for Play Asset Delivery's factory: one manager per app.
 */
public class AssetPackManagerFactory {
    private static AssetPackManager manager;

    public static synchronized AssetPackManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (manager == null || manager.context != app) {
            manager = new AssetPackManager(app);
        }
        return manager;
    }
}
