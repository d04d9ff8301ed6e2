package com.fineboost.gameops;

/**
 * Replacement for a redeem code the server knows: the code and its reward.
 */
public class GameCode {
    private final String cdkey;
    private final String content;

    public GameCode(String cdkey, String content) {
        this.cdkey = cdkey;
        this.content = content;
    }

    public String getCdkey() {
        return cdkey;
    }

    public String getContent() {
        return content;
    }
}
