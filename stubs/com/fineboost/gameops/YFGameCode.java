package com.fineboost.gameops;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Replacement for the publisher SDK's redeem-code service, whose server can't be reached here: the
 * server's codes are the data file codes.properties beside this class, and the activations are
 * kept for the life of the process. Listeners are answered at once, on the calling thread.
 */
public class YFGameCode {
    private static final int ERROR_CODE = -1;

    private static final Properties codes = new Properties();
    private static final Set<String> activations = new HashSet<>();

    public static void setInLand(boolean inLand) {
    }

    public static synchronized void init(Context context) {
        try (InputStream in = YFGameCode.class.getResourceAsStream("codes.properties")) {
            codes.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("redeem codes unreadable", e);
        }
    }

    /**
     * A known code answers its GameCode, an unknown one null.
     */
    public static synchronized void query(String code, GCQueryListener listener) {
        if (TextUtils.isEmpty(code)) {
            listener.onFailed(ERROR_CODE, "empty code");
            return;
        }
        String content = codes.getProperty(code);
        listener.onCompleted(content == null ? null : new GameCode(code, content));
    }

    /**
     * Each user may activate a known code once.
     */
    public static synchronized void activate(String userid, String code, GCActivateListener listener) {
        if (!codes.containsKey(code)) {
            listener.onError("unknown code", ERROR_CODE, code);
        } else if (!activations.add(userid + "/" + code)) {
            listener.onError("code already activated", ERROR_CODE, code);
        } else {
            listener.onCompleted(codes.getProperty(code));
        }
    }
}
