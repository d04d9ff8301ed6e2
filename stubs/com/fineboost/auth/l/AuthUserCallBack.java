package com.fineboost.auth.l;

import com.fineboost.auth.m.YFAutoUser;

/**
 * Stand-in for one of the auth agent's callbacks.
 */
public interface AuthUserCallBack {
    void onSuccess(YFAutoUser yfAutoUser);

    void onFailed(int code, String message);
}
