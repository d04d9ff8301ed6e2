package com.fineboost.storage;

import com.fineboost.storage.m.GameStorage;

/**
 * Replacement for the storage agent's sync callback. Result 0: the device's save was uploaded, as
 * the cloud had none; 1: both are equal; 2: they differ.
 */
public interface SyncCallBack {
    void onSyncSuccess(int result, GameStorage cachedGameStorage, GameStorage remoteGameStorage);

    void onSyncFailed(int code, String result);
}
