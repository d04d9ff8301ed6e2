/*
 * Bridge whose public methods wrap the ad, billing, login, storage, config, review and asset pack
 * helpers. Methods either return a value directly or answer later by UnitySendMessage to a
 * "UnityBridge" object, naming the callback method. The static flags are shared process-wide:
 * PackManager reads isUseLocationRes and isShowLog, and the Request*Config methods return them.
 * Asset-pack calls forward to PackManager's static methods, and save and login calls forward to
 * LoginMgr.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.fineboost.auth.YFAuthAgent;
import com.fineboost.auth.l.AbnormalUserCallBack;
import com.fineboost.auth.m.YFAutoUser;
import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.core.plugin.TimeCallBack;
import com.fineboost.gameops.GCActivateListener;
import com.fineboost.gameops.GCQueryListener;
import com.fineboost.gameops.GameCode;
import com.fineboost.gameops.YFGameCode;
import com.fineboost.sdk.cconfig.YFRemoteConfig;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;
import com.fineboost.storage.YFStorageAgent;
import com.fineboost.utils.DLog;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UnityBridge {

    /**
     * Returned by RequestConfig.
     */
    public static boolean isDebug;

    /**
     * Besides RequestLogConfig, this also turns on PackManager.IsLoadAsset's detailed location
     * logging.
     */
    public static boolean isShowLog;

    public static boolean isUseSdk = true;
    /**
     * When true, PackManager never creates an asset pack manager, and IsLoadAsset always returns
     * true.
     */
    public static boolean isUseLocationRes;
    /**
     * When true, SyncServerTime uses the device clock instead of the server request.
     */
    public static boolean isUseLocationTime;
    
    /**
     * Starts at -1; UmpStatus returns whatever value this holds.
     */
    public static int umpStatus = -1;

    /**
     * A null config value is turned into "", so the return value is never null.
     */
    public String GetRemoteConfig(String key) {
        String value = YFRemoteConfig.getInstance().getConfigValue(key);
        if (value == null) {
            Log.d("UnityBridge", "GetRemoteConfig = Null!!!");
            return "";
        } else {
            Log.d("UnityBridge", "GetRemoteConfig = " + value);
            return value;
        }
    }

    /**
     * True only when BaseAgent.isEu() returns exactly 1; any other value gives false.
     */
    public boolean IsEu() {
        Log.d("UnityBridge", "IsEu=" + BaseAgent.isEu());
        return BaseAgent.isEu() == 1;
    }

    public int UmpStatus() {
        return umpStatus;
    }

    /**
     * Both branches answer through OnSyncTime. The local branch sends device time as
     * yyyyMMddHHmmss with a 24-hour clock in the default time zone; the server branch sends the
     * returned string, or "error" on failure.
     */
    public void SyncServerTime() {
        if (isUseLocationTime) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String timeStamp = simpleDateFormat.format(date);
            Log.d("UnityBridge", "LocationTime SyncServerTime=" + timeStamp);
            UnityPlayer.UnitySendMessage("UnityBridge", "OnSyncTime", timeStamp);
            return;
        }
        BaseAgent.getTime(new TimeCallBack() {
            public void onSuccess(String s) {
                Log.d("UnityBridge", "SyncServerTime=" + s);
                UnityPlayer.UnitySendMessage("UnityBridge", "OnSyncTime", s);
            }

            public void onFail(int i, String s) {
                Log.d("UnityBridge", "SyncServerTime Error=" + i + "  s=" + s);
                UnityPlayer.UnitySendMessage("UnityBridge", "OnSyncTime", "error");
            }
        });
    }

    /**
     * Only success reaches Unity through the GetRegion callback; a failure is logged, and no
     * message is sent.
     */
    public void GetRegion() {
        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onRegSuccess(String regGeo) {
                Log.d("UnityBridge", "当前初始化后onInitSuccess demo获取geo成功:" + regGeo);
                UnityPlayer.UnitySendMessage("UnityBridge", "GetRegion", regGeo);
            }

            @Override
            public void onRegFailed(String code) {
                Log.d("UnityBridge", "当前初始化后onRegFailed demo获取geo失败:" + code);
            }
        });
    }

    public boolean IsOpenedCloudArchive() {
        return YFStorageAgent.isOpenedCloudArchive();
    }

    public boolean RequestUseSdkConfig() {
        Log.e("UnityPlayerActivity", "requestUseSdkConfig: " + isUseSdk);
        return isUseSdk;
    }

    public boolean RequestConfig() {
        Log.e("UnityPlayerActivity", "requestConfig: " + isDebug);
        return isDebug;
    }

    public boolean RequestLogConfig() {
        Log.e("UnityPlayerActivity", "requestLogConfig: " + isShowLog);
        return isShowLog;
    }

    /**
     * Always returns 0, whether or not a video was available to show.
     */
    public int ShowRewardAd(final String place) {
        Log.e("UnityPlayerActivity", " showRewardAd");
        UnityPlayerActivity.adsManager.showVideo(place);
        return 0;
    }

    /**
     * 激励视频是否缓存成功
     */
    public boolean IsRewardAdLoaded(String place) {
        return UnityPlayerActivity.adsManager.hasVideo(place);
    }

    /**
     * Sends the fixed text "success" to the OnRewardGet callback.
     */
    public void OnRewardGet() {
        UnityPlayer.UnitySendMessage("UnityBridge", "OnRewardGet", "success");
    }

    public void ShowInterstitial(String place) {
        UnityPlayerActivity.adsManager.showInterstitial(place);
    }

    public boolean IsReadyInterstitial(String place) {
        return UnityPlayerActivity.adsManager.hasInterstitial(place);
    }

    public void ShowSplash(String place) {
        UnityPlayerActivity.adsManager.showSplash(place);
    }

    public void ShowExit() {
        UnityPlayerActivity.adsManager.showExit();
    }

    public void OnPay(String sku) {
        UnityPlayerActivity.billingManager.OnPay(sku);
    }

    public void QueryInventoryInApp() {
        UnityPlayerActivity.billingManager.GetPurchaseDetails();
    }

    /**
     * Issues the history query before the purchases query; nothing is returned here.
     */
    public void QueryHistoryInApp() {
        GoogleBillingUtil.getInstance().queryHistoryInApp();
        GoogleBillingUtil.getInstance().queryPurchasesInApp();
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle email messages. Any
     * exception, such as having no activity to handle the intent, is ignored, so Unity gets no
     * sign of failure.
     */
    public void ContactUs(String subject) {
        try {
            String[] mailto = {"support@mail.example"};
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.setType("message/rfc822");
            // Goes through the wrapper below, which does nothing for a null intent.
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(UnityPlayer.currentActivity, Intent.createChooser(sendIntent, "Sending mail"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests a review flow and, if that succeeds, launches it. The launch result and any error
     * code are discarded, and exceptions are ignored, so Unity receives no reply either way.
     */
    public void Comment() {
        ReviewManager reviewManager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
            try {
                if (request.isSuccessful()) {
                    ReviewInfo reviewInfo = request.getResult();
                    reviewManager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo).addOnCompleteListener(task -> {
                    });
                } else {
                    ((ReviewException) request.getException()).getErrorCode();
                }
            } catch (Exception e) {
            }
        });
    }

    public void InitLogin() {
        LoginMgr.InitLogin();
    }

    public void Login(int loginType) {
        LoginMgr.Login(loginType);
    }

    public void LoginOut() {
        LoginMgr.LoginOut();
    }

    public void DeleteAccount() {
        LoginMgr.DeleteAccount();
    }

    public boolean IsLogin() {
        return LoginMgr.IsLogin();
    }

    /**
     * Passes operation 1 to abnormalUser; CheckBlacklist passes 2. The outcome here is only
     * logged.
     */
    public void SetUserToBlackList() {
        YFAuthAgent.abnormalUser(YFAuthAgent.getUserid(), YFAuthAgent.getArchive_id(), 1, new AbnormalUserCallBack() {
            @Override
            public void onSuccess(int result) {
                DLog.d("用户黑名单设置接口onSuccess （1表示为黑名单用户,其他为非黑名单用户）：" + result);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                DLog.d("用户黑名单设置接口失败onFailed" + errorCode + "msg:" + msg);
            }
        });
    }

    /**
     * On success the result int is sent as text to OnBlacklistState; a failure is only logged, so
     * Unity gets no reply.
     */
    public void CheckBlacklist() {
        YFAuthAgent.abnormalUser(YFAuthAgent.getUserid(), YFAuthAgent.getArchive_id(), 2, new AbnormalUserCallBack() {
            @Override
            public void onSuccess(int result) {
                UnityPlayer.UnitySendMessage("UnityBridge", "OnBlacklistState", result + "");
                DLog.d("用户黑名单设置接口onSuccess （1表示为黑名单用户,其他为非黑名单用户）：" + result);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                DLog.d("用户黑名单设置接口失败onFailed" + errorCode + "msg:" + msg);
            }
        });
    }

    /**
     * Returns "" when no user is signed in.
     */
    public String GetLoginUserID() {
        YFAutoUser yfAutoUser = YFAuthAgent.getYfCurrentUser();
        if (yfAutoUser != null) {
            return yfAutoUser.getUserid();
        }
        return "";
    }

    public void UploadSave(int slot) {
        LoginMgr.UploadSave(slot);
    }

    /**
     * While LoginMgr.startSyncSave is true, every SaveData overload drops its write silently. This
     * string version also skips null or "" values, so an existing key is never cleared this way.
     */
    public void SaveData(String key, String value) {
        if (LoginMgr.startSyncSave) {
            return;
        }
        if (!TextUtils.isEmpty(value)) {
            YFStorageAgent.set(key, value);
        }
    }

    public void SaveData(String key, int value) {
        if (LoginMgr.startSyncSave) {
            return;
        }
        YFStorageAgent.set(key, value);
    }

    public void SaveData(String key, long value) {
        if (LoginMgr.startSyncSave) {
            return;
        }
        YFStorageAgent.set(key, value);
    }

    public void SelectData(int index) {
        LoginMgr.SelectData(index);
    }

    /**
     * Whole seconds since the epoch, truncated: 12,345 ms gives 12.
     */
    public long GetTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Goes through RetryFetchAsset, which cancels first and then re-queries the state.
     */
    public void FetchRes() {
        PackManager.RetryFetchAsset();
    }

    public void CancelFetchRes() {
        PackManager.CancelFetchAsset();
    }

    /**
     * Outside local-resource mode this needs PackManager.Init to have created the manager.
     */
    public boolean IsLoadAsset() {
        return PackManager.IsLoadAsset();
    }

    public void WaitForWifi() {
        PackManager.WaitForWifi();
    }

    public void StartVibrator(long milliseconds) {
        Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Works in two steps: it queries the key, then activates the cdkey returned by the query for
     * the current user. On success the code's content string is sent to OnRedeemReward. A failed
     * query, a missing code or user, or a failed activation each send {"fail":1} instead.
     */
    public void RedeemReward(String key) {
        YFGameCode.query(key, new GCQueryListener() {
            @Override
            public void onCompleted(GameCode gameCode) {
                DLog.d("查询完成");
                YFAutoUser user = YFAuthAgent.getYfCurrentUser();
                if (gameCode != null && user != null) {
                    String cdkey = gameCode.getCdkey();
                    String reward = gameCode.getContent();
                    // Activates the cdkey from the query result, not the key passed in.
                    YFGameCode.activate(user.getUserid(),cdkey , new GCActivateListener() {
                        @Override
                        public void onCompleted(String s) {
                            DLog.d("兑换成功：" + s);
                            UnityPlayer.UnitySendMessage("UnityBridge", "OnRedeemReward", reward);
                        }

                        @Override
                        public void onError(String msg, int errorCode, String response) {
                            DLog.d("兑换失败：" + msg + "; errocode: " + errorCode + "; errorMsg: " + response);
                            UnityPlayer.UnitySendMessage("UnityBridge", "OnRedeemReward", "{\"fail\":1}");
                        }
                    });
                }else {
                    // 未查询到兑换码, or no user is signed in
                    UnityPlayer.UnitySendMessage("UnityBridge", "OnRedeemReward", "{\"fail\":1}");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                DLog.d("查询失败：; errocode: " + errorCode + "; errorMsg: " + errorMessage);
                UnityPlayer.UnitySendMessage("UnityBridge", "OnRedeemReward", "{\"fail\":1}");
            }
        });
    }

    /**
     * Logs a fixed line through the imported Logger, then starts the activity; a null intent
     * returns without starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
