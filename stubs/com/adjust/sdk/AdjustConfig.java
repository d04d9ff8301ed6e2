package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for Adjust's configuration: it keeps the app token and the environment it is given.
 * No cost data or attribution comes here, so neither setting is kept.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setNeedsCost(boolean needsCost) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }
}
