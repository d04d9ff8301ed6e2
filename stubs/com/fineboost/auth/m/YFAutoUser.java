package com.fineboost.auth.m;

/**
 * Stand-in for the publisher SDK's signed-in user: its ids, its device and country, and the social
 * account linked to it (empty until one is).
 */
public class YFAutoUser {
    private final String userid;
    private final int archive_id;
    private final String device_id;
    private final String countryCode;
    private String saccount = "";

    public YFAutoUser(String userid, int archive_id, String device_id, String countryCode) {
        this.userid = userid;
        this.archive_id = archive_id;
        this.device_id = device_id;
        this.countryCode = countryCode;
    }

    public String getUserid() {
        return userid;
    }

    public int getArchive_id() {
        return archive_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getSaccount() {
        return saccount;
    }

    public void setSaccount(String saccount) {
        this.saccount = saccount;
    }

    @Override
    public String toString() {
        return "YFAutoUser{userid=" + userid + ", archive_id=" + archive_id + ", device_id=" + device_id
                + ", countryCode=" + countryCode + ", saccount=" + saccount + "}";
    }
}
