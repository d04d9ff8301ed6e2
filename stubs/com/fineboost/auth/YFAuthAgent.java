package com.fineboost.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fineboost.auth.l.AbnormalUserCallBack;
import com.fineboost.auth.l.AuthUserCallBack;
import com.fineboost.auth.l.DestroyUserCallBack;
import com.fineboost.auth.l.LoginCallBack;
import com.fineboost.auth.m.YFAutoUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the publisher SDK's sign-in service, whose servers are not here. Its users, their
 * linked social accounts and the blacklist live for the life of the process; the current user
 * starts empty with each app start. Callbacks are answered at once, on the calling thread.
 */
public class YFAuthAgent {
    private static final int ERROR_CODE = -1;

    private static final Map<String, YFAutoUser> users = new HashMap<>();
    /** Social account (platform and device) to the userid it is linked to. */
    private static final Map<String, String> socialAccounts = new HashMap<>();
    private static final Set<String> blacklist = new HashSet<>();
    private static final Set<AuthStateListener> listeners = new CopyOnWriteArraySet<>();
    private static YFAutoUser currentUser;
    private static int lastUserid = 10000000;

    public static void setInLand(boolean inLand) {
    }

    public static void setOldUserIsMove(boolean oldUserIsMove) {
    }

    public static synchronized void onApploctionCreated(Context context) {
        currentUser = null;
    }

    public static synchronized void createUserid(String deviceId, String geo, AuthUserCallBack callBack) {
        YFAutoUser user = new YFAutoUser(String.valueOf(++lastUserid), 1, deviceId, geo);
        users.put(user.getUserid(), user);
        setCurrentUser(user);
        callBack.onSuccess(user);
    }

    public static synchronized void loginWithUserid(String userid, LoginCallBack callBack) {
        YFAutoUser user = users.get(userid);
        if (user == null) {
            callBack.onFailed(ERROR_CODE, "unknown userid " + userid);
            return;
        }
        setCurrentUser(user);
        callBack.onSuccess();
    }

    public static void doGoogleLogin(String deviceId, Activity activity, String countryCode, AuthUserCallBack callBack) {
        socialLogin("google:" + deviceId, callBack);
    }

    public static void doFBLogin(String deviceId, Activity activity, String countryCode, AuthUserCallBack callBack) {
        socialLogin("facebook:" + deviceId, callBack);
    }

    /**
     * An account linked to another user switches to that user; otherwise it is linked to the
     * current one.
     */
    private static synchronized void socialLogin(String account, AuthUserCallBack callBack) {
        YFAutoUser linked = users.get(socialAccounts.get(account));
        if (linked != null) {
            setCurrentUser(linked);
        } else if (currentUser == null) {
            callBack.onFailed(ERROR_CODE, "no user to link " + account + " to");
            return;
        } else {
            socialAccounts.put(account, currentUser.getUserid());
            currentUser.setSaccount(account);
        }
        callBack.onSuccess(currentUser);
    }

    public static synchronized void signOut() {
        setCurrentUser(null);
    }

    /**
     * The caller hears of the deletion before the sign-out that follows it.
     */
    public static synchronized void destroyUser(int archiveId, String userid, DestroyUserCallBack callBack) {
        if (users.remove(userid) == null) {
            callBack.onDestroyFailed("unknown userid " + userid);
            return;
        }
        socialAccounts.values().removeIf(userid::equals);
        blacklist.remove(userid + "_" + archiveId);
        callBack.onDestroySuccess();
        signOut();
    }

    /**
     * Type 1 puts the user on the blacklist; type 2 asks whether it is on it. Both answer 1 for a
     * blacklisted user.
     */
    public static synchronized void abnormalUser(String userid, int archiveId, int type, AbnormalUserCallBack callBack) {
        if (TextUtils.isEmpty(userid)) {
            callBack.onFailed(ERROR_CODE, "no userid");
            return;
        }
        String key = userid + "_" + archiveId;
        if (type == 1) {
            blacklist.add(key);
        } else if (type != 2) {
            callBack.onFailed(ERROR_CODE, "unknown type " + type);
            return;
        }
        callBack.onSuccess(blacklist.contains(key) ? 1 : 0);
    }

    public static synchronized YFAutoUser getYfCurrentUser() {
        return currentUser;
    }

    public static synchronized String getUserid() {
        return currentUser == null ? null : currentUser.getUserid();
    }

    public static synchronized int getArchive_id() {
        return currentUser == null ? 0 : currentUser.getArchive_id();
    }

    public static void addAuthStateChangedListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public static void removeAuthStateChangedListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private static void setCurrentUser(YFAutoUser user) {
        YFAutoUser prevUser = currentUser;
        currentUser = user;
        if (prevUser != user) {
            for (AuthStateListener listener : listeners) {
                listener.onStateChanged(prevUser, user);
            }
        }
    }
}
