package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the publisher SDK's analytics, whose server can't be reached here. It keeps the
 * user properties for the life of the process and writes what it records, with the user property
 * values that result, to the log under the tag "YFDataAgent", which stands for the server's record.
 */
public class YFDataAgent {
    public static final String TAG = "YFDataAgent";

    private static final Map<String, Object> userProperties = new HashMap<>();

    public static void init(Context context, AcquInitCallBack callBack) {
        callBack.onInitSuccess();
    }

    /**
     * The record is written whatever the switch says, as it stands for what the server receives.
     */
    public static void setLogSwitch(boolean logSwitch) {
    }

    public static void trackEvents(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "trackEvents " + eventName + " " + properties);
    }

    public static void setLoginAccount(String accountId, String platform) {
        Log.i(TAG, "setLoginAccount " + accountId + " " + platform);
    }

    public static synchronized void trackUserSet(Map<String, Object> properties) {
        userProperties.putAll(properties);
        logUserProperties("trackUserSet", properties);
    }

    /**
     * Sets only the properties that are not set yet.
     */
    public static synchronized void trackUserSetOnce(Map<String, Object> properties) {
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            userProperties.putIfAbsent(property.getKey(), property.getValue());
        }
        logUserProperties("trackUserSetOnce", properties);
    }

    /**
     * Adds each number to the one held; whole numbers stay whole.
     */
    public static synchronized void trackUserAdd(Map<String, Object> properties) {
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            Number held = userProperties.get(property.getKey()) instanceof Number
                    ? (Number) userProperties.get(property.getKey()) : 0;
            Number added = (Number) property.getValue();
            boolean whole = !(held instanceof Double || held instanceof Float
                    || added instanceof Double || added instanceof Float);
            userProperties.put(property.getKey(), whole ? (Number) (held.longValue() + added.longValue())
                    : (Number) (held.doubleValue() + added.doubleValue()));
        }
        logUserProperties("trackUserAdd", properties);
    }

    public static void getRegion(RegionCallback callBack) {
        String geo = BaseAgent.getGeo();
        if (TextUtils.isEmpty(geo)) {
            callBack.onRegFailed("no country on this device");
        } else {
            callBack.onRegSuccess(geo);
        }
    }

    private static void logUserProperties(String call, Map<String, Object> properties) {
        Map<String, Object> result = new HashMap<>();
        for (String key : properties.keySet()) {
            result.put(key, userProperties.get(key));
        }
        Log.i(TAG, call + " " + properties + " -> " + result);
    }
}
