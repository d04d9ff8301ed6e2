package com.fineboost.storage;

/**
 * Replacement for the storage agent's save callback.
 */
public interface SaveCallBack {
    void onSavedSuccess();

    void onSavedFailed(int code, String message);
}
