package com.fineboost.sdk.cconfig.utils;

/**
 * Replacement for the remote config's string helper.
 */
public class StringUtil {
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
