package com.fineboost.gameops;

/**
 * Replacement for the redeem-code query listener: completed with the code, or null when unknown.
 */
public interface GCQueryListener {
    void onCompleted(GameCode gameCode);

    void onFailed(int errorCode, String errorMessage);
}
