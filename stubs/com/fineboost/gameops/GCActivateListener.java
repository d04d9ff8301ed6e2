package com.fineboost.gameops;

/**
 * Replacement for the redeem-code activation listener.
 */
public interface GCActivateListener {
    void onCompleted(String response);

    void onError(String msg, int errorCode, String response);
}
