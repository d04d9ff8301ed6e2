package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Adjust's third-party sharing options: what it is given, kept for the log.
 */
public class AdjustThirdPartySharing {
    final Boolean isEnabled;
    final List<String> granularOptions = new ArrayList<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        granularOptions.add(partnerName + "." + key + "=" + value);
    }
}
