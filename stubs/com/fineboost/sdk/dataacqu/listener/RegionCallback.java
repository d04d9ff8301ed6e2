package com.fineboost.sdk.dataacqu.listener;

/**
 * Replacement for the analytics' region callback.
 */
public interface RegionCallback {
    void onRegSuccess(String regGeo);

    void onRegFailed(String code);
}
