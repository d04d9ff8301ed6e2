package com.fineboost.core.plugin;

import android.app.Application;

/**
 * Replacement for the publisher SDK's core: it keeps the application for the other services.
 */
public class BaseApplication {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
