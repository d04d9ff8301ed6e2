package com.fineboost.utils;

import android.util.Log;

/**
 * Replacement for the publisher SDK's debug log: it logs under the tag "DLog" while debug is on.
 */
public class DLog {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String message) {
        if (debug) {
            Log.d("DLog", message);
        }
    }
}
