package com.fineboost.storage;

/**
 * Replacement for the storage agent's label callback: success answers the labelled save's time.
 */
public interface SetLableCallBack {
    void onSavedSuccess(long archiveTime);

    void onSavedFailed(int code, String msg);
}
