/*
 * Manages one Play asset pack, named by assetPackName, and reports its state to Unity by
 * UnitySendMessage to the "UnityBridge" object. OnResState carries the AssetPackStatus integer as
 * text, OnResPath the assets folder and OnDownloading a percentage. Init must run first: it either
 * reports COMPLETED at once when UnityBridge.isUseLocationRes is set, or creates the
 * AssetPackManager, registers the network and pack listeners and checks whether the pack is
 * already on the device. If it is not, GetAssetState queries the status and fetches a missing,
 * unknown, canceled or failed pack, and progress then arrives through the registered listener.
 * packState holds the last status seen, so the network callback can turn a lost connection during
 * a download into a FAILED report, and confirmationDialogShown limits the Wi-Fi dialog to one
 * showing per process.
 */
package com.unity3d.player;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.Collections;

public class PackManager {
    /**
     * Set only when the device runs API level N or higher; otherwise it stays null and no network
     * loss is reported.
     */
    private static ConnectivityManager connectivityManager;
    /**
     * The only pack this class handles; every manager call wraps it in a one-element list.
     */
    static final String assetPackName = "online_packe";
    /**
     * Null until Init takes the non-local branch. Every method that uses it needs Init to have run
     * first, except IsLoadAsset when the local-resource flag makes it return early.
     */
    private static AssetPackManager assetPackManager;
    /**
     * Shared by WaitForWifi and the WAITING_FOR_WIFI listener case, so the dialog is shown at most
     * once, whichever path asks first.
     */
    private static boolean confirmationDialogShown;
    private static boolean isFetchRes;
    private static String TAG = "OnResState";
    /**
     * Starts as UNKNOWN and is overwritten by both GetAssetState and the pack listener; the
     * network callback only reads it.
     */
    private static int packState = AssetPackStatus.UNKNOWN;
    /**
     * Holds the location from the most recent IsLoadAsset call; null means the pack was not
     * available then.
     */
    private static AssetPackLocation _tempAssetPackLocation;

    public PackManager() {
    }

    // 网络状态监听回调
    private static ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        // 一个网络连接成功时回调。
        @Override
        public void onAvailable(Network network) {

        }

        // Reports a failure only when the last known status is DOWNLOADING, so losing the network
        // while the pack is installed or idle sends nothing.
        @Override
        public void onLost(Network network) {
            // 一个具有给定网络的连接失效时回调。
            Log.e(TAG, "The application no longer has a default network. The last default network was " + network);
            // The status int is sent as text: FAILED + "" gives its decimal value, which is the
            // same form used by every other OnResState message.
            if (packState == AssetPackStatus.DOWNLOADING) {
                UnityPlayer.UnitySendMessage("UnityBridge", "OnResState", AssetPackStatus.FAILED + "");
            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // 网络能力发生变化时回调。
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            // 网络连接属性发生变化时回调。
        }
    };

    /**
     * Entry point that must run before the other pack calls.
     */
    public static void Init() {
        // In local-resource mode no asset pack manager is created; Unity gets COMPLETED plus the
        // path "0" through OnLocationResPath instead of OnResPath.
        if (UnityBridge.isUseLocationRes) {
            Log.d(TAG, "Asset Pack init Location!!!");
            UnityPlayer.UnitySendMessage("UnityBridge", "OnResState", AssetPackStatus.COMPLETED + "");
            UnityPlayer.UnitySendMessage("UnityBridge", "OnLocationResPath", "0");

        } else {
            // The network callback is registered before any download can start, so a drop during
            // the first fetch is already observed.
            RegisterNetworkListener();
            Log.d(TAG, "Asset Pack init!!!");
            // RegisterAssetListener and CheckAssetPackState both dereference the manager, so this
            // assignment must come before them.
            assetPackManager = AssetPackManagerFactory.getInstance(UnityPlayer.currentActivity);
            // 就绪后再开始监听状态
            RegisterAssetListener();
            // 检查是否已下载
            CheckAssetPackState();
        }
    }

    /**
     * If a pack location exists, only the path is sent; otherwise the state query reports the
     * status to Unity and may start a fetch.
     */
    private static void CheckAssetPackState(){
        // 检查是否已下载
        if (IsLoadAsset()) {
            SendAssetPath();
        } else {
            // 请求下载
            GetAssetState(false);
        }
    }

    /**
     * Returns true when the pack location is non-null, or unconditionally in local-resource mode.
     * As a side effect it stores the location in _tempAssetPackLocation.
     */
    public static boolean IsLoadAsset() {
        if (UnityBridge.isUseLocationRes) return true;
        // This needs assetPackManager from Init; the early return above is the only path that
        // avoids it.
        _tempAssetPackLocation = assetPackManager.getPackLocation(assetPackName);
        if (UnityBridge.isShowLog) {
            Log.d(TAG, "IsLoadAsset packLocation=" + _tempAssetPackLocation);
            if (_tempAssetPackLocation != null) {
                Log.d(TAG, "IsLoadAsset assetsPath=" + _tempAssetPackLocation.assetsPath());
                Log.d(TAG, "IsLoadAsset path=" + _tempAssetPackLocation.path());
                Log.d(TAG, "IsLoadAsset packStorageMethod=" + _tempAssetPackLocation.packStorageMethod());
            }
        }
        return _tempAssetPackLocation != null;
    }

    /**
     * Fetches the location again instead of using the cached one. Callers reach this only after
     * IsLoadAsset returned true or a status of COMPLETED was seen.
     */
    private static void SendAssetPath() {
        AssetPackLocation assetPackLocation = assetPackManager.getPackLocation(assetPackName);
        Log.d(TAG, "assetPackLocation Path: " + assetPackLocation.assetsPath());
        // The state is sent before the path, so Unity receives COMPLETED and then OnResPath.
        UnityPlayer.UnitySendMessage("UnityBridge", "OnResState", AssetPackStatus.COMPLETED + "");
        UnityPlayer.UnitySendMessage("UnityBridge", "OnResPath", assetPackLocation.assetsPath());
    }

    /**
     * Starts the download and returns at once; progress and completion are reported only through
     * the listener set up in RegisterAssetListener.
     */
    public static void FetchAsset() {
        Log.d(TAG, "请求下载指定的Asset Pack!!!");
        assetPackManager.fetch(Collections.singletonList(assetPackName));
        isFetchRes = true;
    }

    /**
     * Cancels any current transfer and then queries again with isRetry true. A CANCELED or FAILED
     * status then triggers a new FetchAsset without a separate OnResState from the query itself.
     */
    public static void RetryFetchAsset() {
        Log.d(TAG, "重试请求下载指定的Asset Pack!!!");
        assetPackManager.cancel(Collections.singletonList(assetPackName));
        GetAssetState(true);
    }

    /**
     * Only issues the cancel; the resulting CANCELED status reaches Unity through the registered
     * listener.
     */
    public static void CancelFetchAsset() {
        Log.d(TAG, "取消下载指定的Asset Pack!!!");
        assetPackManager.cancel(Collections.singletonList(assetPackName));
    }

    /**
     * A no-op after the first showing, whether that showing came from here or from the listener.
     */
    public static void WaitForWifi() {
        if (!confirmationDialogShown) {
            assetPackManager.showConfirmationDialog(UnityPlayer.currentActivity);
            confirmationDialogShown = true;
        }
    }

    /**
     * Asks for the pack status asynchronously and acts on it in the completion listener. With
     * isRetry false, the status is also sent to Unity; with true, only the actions run.
     */
    public static void GetAssetState(boolean isRetry) {
        Log.d(TAG, "GetAssetState Asset Pack state!!!  isRetry=" + isRetry);
        Task<AssetPackStates> assetPackStates = assetPackManager.getPackStates(Collections.singletonList(assetPackName));
        assetPackStates.addOnCompleteListener(task -> {
            try {
                // getResult throws RuntimeExecutionException when the task failed, which the catch
                // below turns into a FAILED report.
                AssetPackState assetPackState = task.getResult().packStates().get(assetPackName);
                Log.d(TAG, "GetAssetState Asset Pack state!!!" + assetPackState.status());
                packState = assetPackState.status();
                // Example: a status of CANCELED starts a new fetch, and with isRetry false Unity
                // also gets OnResState with the CANCELED value. PENDING, DOWNLOADING, TRANSFERRING
                // and WAITING_FOR_WIFI take neither branch and are only reported.
                if (assetPackState.status() == AssetPackStatus.NOT_INSTALLED || assetPackState.status() == AssetPackStatus.UNKNOWN || assetPackState.status() == AssetPackStatus.CANCELED || assetPackState.status() == AssetPackStatus.FAILED) {
                    FetchAsset();
                } else if (assetPackState.status() == AssetPackStatus.COMPLETED) {
                    // With isRetry false, Unity receives COMPLETED twice: once from SendAssetPath
                    // and once from the report below.
                    SendAssetPath();
                }
                if (!isRetry) {
                    UnityPlayer.UnitySendMessage("UnityBridge", "OnResState", assetPackState.status() + "");
                }
            } catch (RuntimeExecutionException e) {
                // A failed status query is always reported, even on a retry, and packState is set
                // to FAILED so the network callback stays quiet.
                Log.d(TAG, e.getMessage() + "   " + task);
                packState = AssetPackStatus.FAILED;
                UnityPlayer.UnitySendMessage("UnityBridge", "OnResState", AssetPackStatus.FAILED + "");
            }

        });
    }

    /**
     * 注册监听进度、下载完成、下载失败等下载状态信息
     */
    private static void RegisterAssetListener() {
        Log.d(TAG, "RegisterAssetListener");
        // Each update first stores the status in packState, then runs the per-status handling. It
        // always ends with an OnResState report, so every handler below adds to that report rather
        // than replacing it.
        assetPackManager.registerListener(assetPackState -> {
            Log.d(TAG, "registerListener asset pack states = " + assetPackState.status());
            packState = assetPackState.status();
            switch (assetPackState.status()) {
                case AssetPackStatus.PENDING:
                    Log.i(TAG, "registerListener Pending");
                    break;
                case AssetPackStatus.DOWNLOADING:
                    long downloaded = assetPackState.bytesDownloaded();
                    long totalSize = assetPackState.totalBytesToDownload();
                    // Floating-point division, so a zero total gives NaN rather than an exception.
                    // Example: 25,000,000 of 100,000,000 bytes gives 25.0, sent as "25.00".
                    double percent = 100.0 * downloaded / totalSize;
                    // String.format uses the default locale, so the decimal separator follows the
                    // device's language settings.
                    Log.i(TAG, "PercentDone=" + String.format("%.2f", percent));
                    UnityPlayer.UnitySendMessage("UnityBridge", "OnDownloading", String.format("%.2f", percent));
                    break;
                case AssetPackStatus.TRANSFERRING:
                    // 下载后的转移阶段，不做处理
                    break;
                case AssetPackStatus.COMPLETED:
                    // Cleared on completion and on cancel; FetchAsset is the only place that sets
                    // it.
                    isFetchRes = false;
                    // 一个或多个资源包已下载完成并保存在指定的位置，可以访问该资源包。
                    Log.d(TAG, "registerListener Asset Pack下载完成: " + assetPackState.name());
                    // Sends COMPLETED and the path; the report after the switch then sends
                    // COMPLETED once more.
                    SendAssetPath();
                    break;
                case AssetPackStatus.FAILED:
                    // 下载失败，仅记录错误码。
                    Log.d(TAG, "registerListener Asset Pack下载失败: ErrorCode:" + assetPackState.errorCode());
                    break;
                case AssetPackStatus.CANCELED:
                    isFetchRes = false;
                    // 资源包下载被取消。
                    Log.d(TAG, "registerListener Asset Pack取消下载: " + assetPackState.name());
                    break;
                case AssetPackStatus.UNKNOWN:
                    // 资源包的状态未知。
                    Log.wtf(TAG, "registerListener Asset pack status unknown");
                    break;
                case AssetPackStatus.NOT_INSTALLED:
                    // 资源包未安装。
                    Log.d(TAG, "registerListener Asset Pack NOT_INSTALLED: " + assetPackState.name());
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    // 正在等待Wi-Fi连接。
                    // 调用AssetPackManager的showConfirmationDialog()方法（只显示一次）。
                    if (!confirmationDialogShown) {
                        // Uses the same flag as WaitForWifi, so repeated WAITING_FOR_WIFI updates
                        // do not reopen the dialog.
                        assetPackManager.showConfirmationDialog(UnityPlayer.currentActivity);
                        confirmationDialogShown = true;
                    }
                    break;
            }
            // Runs for every status, including statuses not listed in the switch.
            UnityPlayer.UnitySendMessage("UnityBridge", "OnResState", assetPackState.status() + "");
        });
    }

    /**
     * Watches the default network only so that onLost can fail an active download.
     */
    private static void RegisterNetworkListener() {
        // registerDefaultNetworkCallback needs API level N or higher, so older devices register no
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager = UnityPlayer.currentActivity.getSystemService(ConnectivityManager.class);
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }
}
