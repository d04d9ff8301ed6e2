package com.fineboost.auth;

import com.fineboost.auth.m.YFAutoUser;

/**
 * Stand-in for the auth agent's listener: told of every change of the current user.
 */
public interface AuthStateListener {
    void onStateChanged(YFAutoUser prevUser, YFAutoUser currentUser);
}
