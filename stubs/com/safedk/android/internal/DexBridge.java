package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for SafeDK's application hook: it only logs.
 */
public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Log.d("SafeDK", "appClassOnCreateBefore " + application.getClass().getName());
    }
}
