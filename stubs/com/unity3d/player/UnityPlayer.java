package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player. The engine is not here: every message the Java side
 * sends to a Unity object is written to the log under the tag "Unity" as "object.method message".
 */
public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i(TAG, object + "." + method + " " + message);
    }
}
