/*
 * Connects the Unity game to the account and cloud-save SDKs. It signs the device in, links Google
 * or Facebook accounts, uploads saves and sends results back through UnityPlayer.UnitySendMessage
 * to the UnityBridge object. InitLogin must run first: its background thread waits for an Adjust
 * id, then logs in the existing user or creates a new one, and it also registers the auth-state
 * listener. When a sync reports result code 2, both archives are kept in static fields until Unity
 * calls SelectData to pick one. The startSyncSave flag links the sync path to UploadSave, which
 * refuses to save while the flag is set.
 */
package com.unity3d.player;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.fineboost.auth.AuthStateListener;
import com.fineboost.auth.YFAuthAgent;
import com.fineboost.auth.l.AuthUserCallBack;
import com.fineboost.auth.l.DestroyUserCallBack;
import com.fineboost.auth.l.LoginCallBack;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.storage.SaveCallBack;
import com.fineboost.storage.SetLableCallBack;
import com.fineboost.storage.SyncCallBack;
import com.fineboost.storage.YFStorageAgent;
import com.fineboost.storage.m.GameStorage;
import com.fineboost.utils.DLog;
import com.fineboost.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMgr {
    /**
     * Set to true by either login path in InitLogin; nothing in this class sets it back to false.
     */
    public static boolean loginSuccess;
    /**
     * Filled by the polling thread in InitLogin from Adjust.getAdid and used only to create a new
     * user id.
     */
    private static String deviceId;

    /**
     * Raised just before the sync started in InitLogin and cleared by either syncCallBack outcome;
     * while it is true, UploadSave replies 8808 instead of saving.
     */
    public static boolean startSyncSave = false;
    /**
     * Holds the remote archive from the last sync with result code 2; it is null until such a sync
     * happens, and SelectData with type 1 hands it back to storage.
     */
    private static GameStorage _remoteArchives;
    /**
     * Holds the cached (local) archive from that same sync; SelectData with type 0 hands it back
     * to storage.
     */
    private static GameStorage _cachedArchives;

    /**
     * Shared by every syncCompareStorage call in this class, so the Google, Facebook and startup
     * syncs all answer Unity the same way.
     */
    private static final SyncCallBack syncCallBack = new SyncCallBack() {
        @Override
        public void onSyncSuccess(int result, GameStorage cachedGameStorage, GameStorage remoteGameStorage) {
            DLog.d("onSyncSuccess"+"  code="+result+"  cachedArchives=" + cachedGameStorage+"   remoteArchives=" + remoteGameStorage);

            // Only result code 2 stores both archives, labels the archive and sends the remote
            // data to Unity; any other success code only clears startSyncSave.
            if(result == 2){
                _cachedArchives = cachedGameStorage;
                _remoteArchives = remoteGameStorage;

                JSONObject remoteJson = new JSONObject();
                HashMap<String, String> remoteAllArchives = remoteGameStorage.getAllArchives();
                Iterator<String> remoteIter = remoteAllArchives.keySet().iterator();
                SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                DLog.d("time remote="+remoteGameStorage.getTime());
                // The archive time is in seconds, so it is multiplied by 1000 for Date and then
                // formatted to the minute in the device's default time zone.
                String timeStr = sf.format(new Date(remoteGameStorage.getTime() * 1000L));
                try
                {
                    // The formatted time goes under the key version, so an archive key that is
                    // also named version would replace it in the loop below.
                    remoteJson.putOpt("version",timeStr);

                    while (remoteIter.hasNext()) {
                        String key = remoteIter.next();
                        String value = remoteAllArchives.get(key);
                        DLog.d("存档 key="+key+" data= "+value);

                        // Adding "" turns a null value into the text null; without it, putOpt
                        // would leave the key out.
                        remoteJson.putOpt(key,value+"");
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                DLog.d("选择存档 remote="+remoteJson);

                YFAutoUser user = YFAuthAgent.getYfCurrentUser();
                SetLabelToCloud(user.getUserid(),user.getArchive_id());
                // Unity receives 0| followed by the remote archive as JSON; the failure path sends
                // -1 instead.
                UnityPlayer.UnitySendMessage("UnityBridge", "OnSyncCallback", "0|"+remoteJson.toString());
            }

            startSyncSave = false;
        }

        @Override
        public void onSyncFailed(int code, String result) {
            DLog.d("同步失败onSyncFailed" + " result=" + result);
            UnityPlayer.UnitySendMessage("UnityBridge", "OnSyncCallback", "-1");
            startSyncSave = false;
        }
    };

    /**
     * A callback that does nothing, used when SelectData or DeleteAccount replace the stored
     * archive, so those results are never reported to Unity.
     */
    private static final SaveCallBack saveCallBack = new SaveCallBack() {
        @Override
        public void onSavedSuccess() {
        }

        @Override
        public void onSavedFailed(int code, String message) {
        }
    };


    /**
     * Returns at once; the login work runs on a new thread, which asks Adjust once a second until
     * it returns a non-empty id. A user that already has a user id is logged in again. Otherwise a
     * new user id is created from the device id and the geo value, and only that path leaves
     * saccount-based syncing out.
     */
    public static void InitLogin(){
        // 创建一个新的线程
        Thread checkDeviceIdThread = new Thread(() -> {
            // 循环检测 deviceId
            while (true) {
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = Adjust.getAdid();
                    DLog.d("deviceId did=" + deviceId);
                    try {
                        // 等待一段时间后再进行下一次检测
                        Thread.sleep(1000); // 1秒钟
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    // 检测到非空值时，退出循环
                    break;
                }
            }

            YFAutoUser user = YFAuthAgent.getYfCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.getUserid())) {
                DLog.d("Userid=" + user.getUserid());

                YFAuthAgent.loginWithUserid(user.getUserid(), new LoginCallBack() {

                    @Override
                    public void onSuccess() {
                        DLog.d("登录成功onSuccess");
                        loginSuccess = true;

                        // Only users with a non-empty saccount are synced. startSyncSave is raised
                        // before the call, so uploads wait until syncCallBack clears it.
                        if (!TextUtils.isEmpty(user.getSaccount())) {
                            startSyncSave = true;
                            YFStorageAgent.syncCompareStorage(user.getUserid(), user.getArchive_id(), syncCallBack);
                        }

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        DLog.d("登录onFailed");
                    }
                });

            } else {
                // deviceId is non-empty here, because the loop above exits only in that case.
                YFAuthAgent.createUserid(deviceId, BaseAgent.getGeo(), new AuthUserCallBack() {

                    @Override
                    public void onSuccess(YFAutoUser yfAutoUser) {
                        DLog.d("设备注册成功onSuccess" + yfAutoUser.toString());
                        loginSuccess = true;
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        DLog.d("设备注册onFailed，code:" + code + " " + message);
                    }
                });

            }
        });

        // 启动新线程
        checkDeviceIdThread.start();

        // Registered on the calling thread right away, before the login thread finishes;
        // DeleteAccount removes it again.
        YFAuthAgent.addAuthStateChangedListener(authStateListener);

    }


    /**
     * Sets the label aes to enable on the given user's archive in the cloud; both outcomes are
     * only logged.
     */
    public static void SetLabelToCloud(final String userid,final int archive_id) {

        YFStorageAgent.setLableToCloud(userid, archive_id, "aes", "enable", new SetLableCallBack() {

            @Override
            public void onSavedSuccess(long archive_time) {

                DLog.d("userid:" + userid + "_" + archive_id + "setLabelToCloud success archive_time" + archive_time);

            }

            @Override
            public void onSavedFailed(int code, String msg) {
                DLog.d("userid:" + userid + "_" + archive_id + "setLabelToCloud failed code:" + code + " msg:" + msg);

            }
        });
    }

    /**
     * Type 0 links a Google account and type 1 a Facebook account; any other value does nothing
     * and sends no reply. Without a current user that has a user id, Unity gets fail at once. On
     * success, Unity gets success, cloud archiving is switched on and a sync starts with
     * syncCallBack; this path does not raise startSyncSave.
     */
    public static void Login(final int type){
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        if(user == null || TextUtils.isEmpty(user.getUserid())){
            UnityPlayer.UnitySendMessage("UnityBridge", "OnLoginCallBack", "fail");
            return;
        }

        if(type==0){
            YFAuthAgent.doGoogleLogin(user.getDevice_id(), UnityPlayer.currentActivity, user.getCountryCode(), new AuthUserCallBack() {

                @Override
                public void onSuccess(YFAutoUser yfAutoUser) {
                    DLog.d("社交注册成功onSuccess" + yfAutoUser.toString());

                    EasEvent.Event_userlogin(yfAutoUser.getUserid(),"Google");

                    UnityPlayer.UnitySendMessage("UnityBridge", "OnLoginCallBack", "success");
                    YFStorageAgent.openCloudArchive(true);
                    YFStorageAgent.syncCompareStorage(yfAutoUser.getUserid(), yfAutoUser.getArchive_id(), syncCallBack);
                }

                @Override
                public void onFailed(int code, String message) {
                    DLog.d("Google登录失败onFailed");
                    UnityPlayer.UnitySendMessage("UnityBridge", "OnLoginCallBack", "fail");
                }
            });
        }else if(type==1){
            YFAuthAgent.doFBLogin(user.getDevice_id(),UnityPlayer.currentActivity,user.getCountryCode(), new AuthUserCallBack() {

                @Override
                public void onSuccess(YFAutoUser yfAutoUser) {
                    DLog.d("社交注册成功onSuccess" + yfAutoUser.toString());

                    EasEvent.Event_userlogin(yfAutoUser.getUserid(),"FaceBook");

                    UnityPlayer.UnitySendMessage("UnityBridge", "OnLoginCallBack", "success");
                    YFStorageAgent.openCloudArchive(true);
                    YFStorageAgent.syncCompareStorage(yfAutoUser.getUserid(), yfAutoUser.getArchive_id(), syncCallBack);
                }

                @Override
                public void onFailed(int code, String message) {
                    DLog.d("FaceBook登录失败onFailed");
                    UnityPlayer.UnitySendMessage("UnityBridge", "OnLoginCallBack", "fail");
                }
            });
        }
    }


    /**
     * Returns true only when a current user exists and has a non-empty saccount; a user that has
     * only a user id returns false.
     */
    public static boolean IsLogin(){
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        if(user != null && !TextUtils.isEmpty(user.getSaccount())){
            DLog.d("IsLogin sAccount="+user.getSaccount());
            return true;
        }
        return false;
    }

    /**
     * Stamps key m with the current time in milliseconds, then saves. Only type 0 reports the save
     * result to Unity: 0 on success or the error code on failure. The 8808 reply during a sync is
     * sent for any type.
     */
    public static void UploadSave(final int type){
        if(startSyncSave){
            UnityPlayer.UnitySendMessage("UnityBridge", "OnSaveCallBack","8808");
            return;
        }

        YFStorageAgent.set("m", TimeUtils.getNowMills());


        YFStorageAgent.save(new SaveCallBack() {

            @Override
            public void onSavedSuccess() {
                DLog.d("保存成功!!!");
                if(type==0){
                    UnityPlayer.UnitySendMessage("UnityBridge", "OnSaveCallBack","0");
                }
            }

            @Override
            public void onSavedFailed(int code,String result) {
                DLog.d("保存失败!!!"+" code="+code+"  result="+result);
                DLog.d("云存档保存失败 onSavedFailed!"+YFStorageAgent.getGameStorage().getTime());
                if(type==0){
                    UnityPlayer.UnitySendMessage("UnityBridge", "OnSaveCallBack", code+"");
                }
            }
        });
    }

    /**
     * Unity hears of the sign-out only if it triggers authStateListener, which sends OnLoginOut
     * with 1 when the current user becomes null.
     */
    public static void LoginOut(){
        YFAuthAgent.signOut();
    }

    /**
     * Destroys the current user's account and archive. On success, the listener is removed before
     * signOut, so Unity gets OnLoginOut with 1 only from this callback. Local storage is then
     * replaced with an empty GameStorage.
     */
    public static void DeleteAccount(){
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        if(user == null){
            UnityPlayer.UnitySendMessage("UnityBridge", "OnLoginOut","error");
            return;
        }
        YFAuthAgent.destroyUser(user.getArchive_id(), user.getUserid(), new DestroyUserCallBack() {

            @Override
            public void onDestroySuccess() {
                DLog.d("注销成功onSuccess");

                YFAuthAgent.removeAuthStateChangedListener(authStateListener);

                YFAuthAgent.signOut();
                YFStorageAgent.setStorage(new GameStorage(), saveCallBack);
                UnityPlayer.UnitySendMessage("UnityBridge", "OnLoginOut", "1");
            }

            @Override
            public void onDestroyFailed(String msg) {
                DLog.d("注销失败onDestroyFailed");
                UnityPlayer.UnitySendMessage("UnityBridge", "OnLoginOut","error");
            }
        });
    }

    /**
     * Type 0 keeps the cached archive and type 1 the remote one, both from the last sync with
     * result code 2; other values do nothing.
     */
    public static void SelectData(int type){
        if(type==0){
            YFStorageAgent.setStorage(_cachedArchives, saveCallBack);
        }else if(type==1){
            YFStorageAgent.setStorage(_remoteArchives, saveCallBack);
        }
    }

    /**
     * Only a change to no user is passed on to Unity, as OnLoginOut with 1; every other change is
     * only logged.
     */
    private static final AuthStateListener authStateListener = new AuthStateListener() {
        @Override
        public void onStateChanged(YFAutoUser prevUser, YFAutoUser currentUser) {

            if(currentUser ==null){
                UnityPlayer.UnitySendMessage("UnityBridge", "OnLoginOut","1");
            }

            DLog.d("登录状态变更 lastUser="+prevUser);
            DLog.d("登录状态变更 currentUser="+currentUser);

        }
    };

}
