package com.fineboost.sdk.cconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.fineboost.core.plugin.BaseApplication;
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the publisher SDK's remote config, whose server can't be reached here: a fetch
 * finds no newer values, so the values are the XML defaults unless a fetch brought others.
 */
public class YFRemoteConfig {
    private static final YFRemoteConfig instance = new YFRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private ConfigStatusChangedListener listener;

    public static YFRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Reads the entries of a defaultsMap XML resource: entry elements of a key and a value.
     */
    public synchronized void setDefaults(int xmlResId) {
        defaults.clear();
        try (XmlResourceParser parser = BaseApplication.getApplication().getResources().getXml(xmlResId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry")) {
                    defaults.put(key, value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("unreadable defaults " + xmlResId, e);
        }
    }

    /**
     * Fetches run only at init here, so the settings change nothing.
     */
    public void setConfigSettings(RemoteConfigSettings configSettings) {
    }

    public void setOnNewConfigfecthed(ConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches: no server answers here, so nothing newer is fetched.
     */
    public void init(Context context) {
        synchronized (this) {
            fetched.clear();
        }
        if (listener != null) {
            listener.onFetchComplete();
        }
    }

    public void activeFetchConfig() {
        synchronized (this) {
            active.putAll(fetched);
        }
        if (listener != null) {
            listener.onActiveComplete();
        }
    }

    public synchronized String getConfigValue(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }
}
