package com.fineboost.sdk.dataacqu.listener;

/**
 * Replacement for the analytics' init callback.
 */
public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String message);
}
