package com.fineboost.sdk.cconfig.listener;

/**
 * Replacement for the remote config's listener: a fetch completed, then fetched values were
 * activated.
 */
public interface ConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
