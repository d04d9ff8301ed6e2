package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logger hook: it only logs.
 */
public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
