package com.fineboost.core.plugin;

/**
 * Replacement for the publisher SDK's time callback.
 */
public interface TimeCallBack {
    void onSuccess(String time);

    void onFail(int code, String message);
}
