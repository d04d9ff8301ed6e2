package com.adjust.sdk;

/**
 * Stand-in for Adjust's attribution: the fields the project reads.
 */
public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String fbInstallReferrer;
}
