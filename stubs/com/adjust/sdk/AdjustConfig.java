package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for Adjust's configuration: it keeps the app token, the environment and the attribution
 * listener it is given. No cost data comes here, so that setting is not kept.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    OnAttributionChangedListener onAttributionChangedListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setNeedsCost(boolean needsCost) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }
}
