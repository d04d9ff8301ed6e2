package com.fineboost.core.plugin;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Replacement for the publisher SDK's geo and time service, whose server can't be reached here:
 * the country is the device locale's and the time is this machine's.
 */
public class BaseAgent {
    /** The countries of the EU and the EEA. */
    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO"));

    public static String getGeo() {
        return Locale.getDefault().getCountry();
    }

    public static int isEu() {
        return EU_COUNTRIES.contains(getGeo()) ? 1 : 0;
    }

    /**
     * Answers the current time as the 14 digits yyyyMMddHHmmss.
     */
    public static void getTime(TimeCallBack callBack) {
        callBack.onSuccess(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
    }
}
