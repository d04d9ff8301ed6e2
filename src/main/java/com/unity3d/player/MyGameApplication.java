/*
 * Sets up the app process before any activity opens. attachBaseContext installs multidex first, so
 * classes in secondary dex files can load. onCreate hands control to a static method, which runs
 * Application.onCreate, the base SDK init, Adjust tracking, and then the data, auth, storage,
 * redeem-code and remote-config SDKs in that order. Debug and log switches come from static flags
 * on UnityBridge, and each setInLand call passes false.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.OnAttributionChangedListener;
import com.fineboost.auth.YFAuthAgent;
import com.fineboost.core.plugin.BaseApplication;
import com.fineboost.gameops.YFGameCode;
import com.fineboost.sdk.cconfig.RemoteConfigSettings;
import com.fineboost.sdk.cconfig.YFRemoteConfig;
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.storage.YFStorageAgent;
import com.fineboost.utils.DLog;
import com.idle.office.empire.tycoon.unityLibrary.R;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyGameApplication extends Application{

    /**
     * Reaches Application.onCreate through super$onCreate, because a static method cannot call
     * super directly; BaseApplication.init runs before initAdjust and init.
     */
    public static void safedk_MyGameApplication_onCreate_ddb6c2c4044a161a410c18b5ea6eef25(MyGameApplication application) {
        application.super$onCreate();
        BaseApplication.init(application);

        application.initAdjust();
        application.init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex through both the AndroidX class and the older support-library class.
        MultiDex.install(base);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/unity3d/player/MyGameApplication;->onCreate()V");
        // The DexBridge call runs before any of the app's own start-up code.
        DexBridge.appClassOnCreateBefore(this);
        safedk_MyGameApplication_onCreate_ddb6c2c4044a161a410c18b5ea6eef25(this);
    }

    private void init(){

        YFDataAgent.setLogSwitch(UnityBridge.isShowLog);
        // Init基础数据通道
        YFDataAgent.init(this, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                Log.d("UnityPlayerActivity", ">>> MyApplication_onInitSuccess");
            }

            @Override
            public void onInitFailed(String s) {
                Log.d("UnityPlayerActivity", ">>> MyApplication_onInitFailed");
            }
        });

        // DLog debug is set from isDebug here, but InitRedeemConfig later sets it from isShowLog,
        // so the later value is the one that stays.
        DLog.setDebug(UnityBridge.isDebug);
        YFAuthAgent.setInLand(false);
        YFAuthAgent.setOldUserIsMove(false);
        // setInLand and setOldUserIsMove are set before onApploctionCreated, so the auth agent
        // starts with those options.
        YFAuthAgent.onApploctionCreated(this);

        YFStorageAgent.setInLand(false);
        YFStorageAgent.onApplicationCreated(this);

        InitRedeemConfig();
        InitRemoteConfig();
    }

    private void initAdjust() {
        // Uses the sandbox environment when UnityBridge.isDebug is true and production otherwise.
        String environment = UnityBridge.isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        // 初始化
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", environment);
        config.setNeedsCost(true);
        // Attribution can arrive as null; the log then shows false, and the null is still passed
        // to EasEvent.GetGuiYInInfo.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d("EasEvent", "onAttributionChanged=>AdjustAttribution=" + (attribution!=null));
                EasEvent.GetGuiYInInfo(attribution);
            }
        });

        Adjust.onCreate(config);

        // Adjust does not see resume and pause on its own here; these lifecycle callbacks forward
        // them once Adjust has been created.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // Google DMA consent options
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        // Each of the three consent options (eea, ad_personalization, ad_user_data) is sent under
        // google_dma with the value 1.
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    /**
     * Only resume and pause are forwarded to Adjust; the other lifecycle events do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Sets the redeem-code SDK options before init, as the auth and storage agents do above.
     */
    private void InitRedeemConfig(){
        YFGameCode.setInLand(false);
        DLog.setDebug(UnityBridge.isShowLog);

        YFGameCode.init(this);
    }

    /**
     * Automatic updates are off, so a fetched config takes effect only when onFetchComplete calls
     * activeFetchConfig; until then, the defaults from cloud_config_parms apply.
     */
    private void InitRemoteConfig(){

        // 设置本地默认参数，是个xml文件
        YFRemoteConfig.getInstance().setDefaults(R.xml.cloud_config_parms);
        // 在线参数 是否自动更新配置
        RemoteConfigSettings remoteConfigSettings = new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build();
        YFRemoteConfig.getInstance().setConfigSettings(remoteConfigSettings);

        ConfigStatusChangedListener configStatusChangedListener = new ConfigStatusChangedListener() {
            // 只是把拉取的配置存到本地，并未生效
            @Override
            public void onFetchComplete() {
                Log.i("UnityBridge", "在线参数更新配置拉取成功，调用激活接口");
                YFRemoteConfig.getInstance().activeFetchConfig();
            }

            //拉取的配置激活后，真正生效的配置
            @Override
            public void onActiveComplete() {
                Log.i("UnityBridge", "在线参数激活成功 onActiveComplete = ");
                String key = "adjust_iaa_iap_gp";
                // Only logs the active value of adjust_iaa_iap_gp; nothing here uses it further.
                Log.i("UnityBridge", "value = " + YFRemoteConfig.getInstance().getConfigValue(key));
            }
        };
        YFRemoteConfig.getInstance().setOnNewConfigfecthed(configStatusChangedListener);
        // The defaults, settings and listener are all in place before init starts the SDK.
        YFRemoteConfig.getInstance().init(this);
    }

    private void super$onCreate() {
        super.onCreate();
    }
}
