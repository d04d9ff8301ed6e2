package com.fineboost.utils;

/**
 * Replacement for the publisher SDK's time helper.
 */
public class TimeUtils {
    public static long getNowMills() {
        return System.currentTimeMillis();
    }
}
