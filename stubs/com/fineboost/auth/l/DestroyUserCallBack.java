package com.fineboost.auth.l;

/**
 * Stand-in for one of the auth agent's callbacks.
 */
public interface DestroyUserCallBack {
    void onDestroySuccess();

    void onDestroyFailed(String msg);
}
