package com.fineboost.storage;

import android.content.Context;
import android.text.TextUtils;

import com.fineboost.auth.YFAuthAgent;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.storage.m.GameStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the publisher SDK's cloud save, whose cloud can't be reached here. The device's
 * save starts empty with each app start; the cloud keeps one save per userid and archive id for
 * the life of the process. Callbacks are answered at once, on the calling thread.
 */
public class YFStorageAgent {
    private static final int ERROR_CODE = -1;

    private static final Map<String, GameStorage> cloud = new HashMap<>();
    private static final Map<String, String> cloudLabels = new HashMap<>();
    private static GameStorage gameStorage = new GameStorage();
    private static boolean openedCloudArchive;

    public static void setInLand(boolean inLand) {
    }

    public static synchronized void onApplicationCreated(Context context) {
        gameStorage = new GameStorage();
        openedCloudArchive = false;
    }

    public static synchronized void set(String key, String value) {
        gameStorage.getAllArchives().put(key, value);
    }

    public static void set(String key, int value) {
        set(key, String.valueOf(value));
    }

    public static void set(String key, long value) {
        set(key, String.valueOf(value));
    }

    public static synchronized GameStorage getGameStorage() {
        return gameStorage;
    }

    public static synchronized void setStorage(GameStorage storage, SaveCallBack callBack) {
        if (storage == null) {
            callBack.onSavedFailed(ERROR_CODE, "no storage");
            return;
        }
        gameStorage = storage.copy();
        callBack.onSavedSuccess();
    }

    public static synchronized void openCloudArchive(boolean open) {
        openedCloudArchive = open;
    }

    public static synchronized boolean isOpenedCloudArchive() {
        return openedCloudArchive;
    }

    /**
     * Keeps the device's save and, while the cloud is open, uploads it for the signed-in user.
     */
    public static synchronized void save(SaveCallBack callBack) {
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        if (user == null) {
            callBack.onSavedFailed(ERROR_CODE, "no signed-in user");
            return;
        }
        if (openedCloudArchive) {
            upload(cloudKey(user.getUserid(), user.getArchive_id()));
        }
        callBack.onSavedSuccess();
    }

    public static synchronized void syncCompareStorage(String userid, int archiveId, SyncCallBack callBack) {
        if (TextUtils.isEmpty(userid)) {
            callBack.onSyncFailed(ERROR_CODE, "no userid");
            return;
        }
        String key = cloudKey(userid, archiveId);
        GameStorage remote = cloud.get(key);
        if (remote == null) {
            upload(key);
            callBack.onSyncSuccess(0, gameStorage.copy(), cloud.get(key).copy());
        } else {
            int result = remote.getAllArchives().equals(gameStorage.getAllArchives()) ? 1 : 2;
            callBack.onSyncSuccess(result, gameStorage.copy(), remote.copy());
        }
    }

    public static synchronized void setLableToCloud(String userid, int archiveId, String key, String value, SetLableCallBack callBack) {
        String cloudKey = cloudKey(userid, archiveId);
        GameStorage remote = cloud.get(cloudKey);
        if (remote == null) {
            callBack.onSavedFailed(ERROR_CODE, "no cloud save for " + cloudKey);
            return;
        }
        cloudLabels.put(cloudKey + "/" + key, value);
        callBack.onSavedSuccess(remote.getTime());
    }

    private static void upload(String key) {
        gameStorage.setTime(System.currentTimeMillis() / 1000);
        cloud.put(key, gameStorage.copy());
    }

    private static String cloudKey(String userid, int archiveId) {
        return userid + "_" + archiveId;
    }
}
