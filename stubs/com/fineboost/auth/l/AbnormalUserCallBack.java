package com.fineboost.auth.l;

/**
 * Stand-in for one of the auth agent's callbacks.
 */
public interface AbnormalUserCallBack {
    void onSuccess(int result);

    void onFailed(int errorCode, String msg);
}
