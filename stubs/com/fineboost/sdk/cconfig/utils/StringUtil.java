package com.fineboost.sdk.cconfig.utils;

import android.text.TextUtils;

/**
 * Replacement for the remote config's string helper.
 */
public class StringUtil {
    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }
}
