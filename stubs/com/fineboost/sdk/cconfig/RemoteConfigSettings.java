package com.fineboost.sdk.cconfig;

/**
 * Replacement for the remote config's settings. The replacement fetches only at init, so the
 * auto-update mode changes nothing.
 */
public class RemoteConfigSettings {

    public static class Builder {
        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}
