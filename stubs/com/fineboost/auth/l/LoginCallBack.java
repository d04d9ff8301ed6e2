package com.fineboost.auth.l;

/**
 * Stand-in for one of the auth agent's callbacks.
 */
public interface LoginCallBack {
    void onSuccess();

    void onFailed(int code, String msg);
}
