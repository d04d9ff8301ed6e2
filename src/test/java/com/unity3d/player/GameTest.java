package com.unity3d.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.SessionLifecycleService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (Robolectric creates MyGameApplication from the manifest) and the
 * game's activity, then reads what the Java side sent to Unity and what the stand-ins logged.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected final UnityBridge bridge = new UnityBridge();
    protected ActivityController<UnityPlayerActivity> controller;

    @Before
    public void startActivity() {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        idle();
    }

    /**
     * The host's part for Firebase, which Android does on a device: the permissions it grants,
     * the sessions service it binds, and Firebase's init provider.
     */
    static void startFirebase() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Intent sessions = new Intent(app, SessionLifecycleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(sessions.getComponent(),
                Robolectric.buildService(SessionLifecycleService.class, sessions).create().get().onBind(sessions));
        FirebaseApp.initializeApp(app);
    }

    /** Runs what is due on the main looper now, and what follows within the given time. */
    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static void idle() {
        idle(Duration.ZERO);
    }

    /** Every "object.method message" sent to Unity so far. */
    protected static List<String> sent() {
        return logs(UnityPlayer.TAG);
    }

    protected static List<String> sentMatching(String part) {
        List<String> messages = new ArrayList<>();
        for (String message : sent()) {
            if (message.contains(part)) {
                messages.add(message);
            }
        }
        return messages;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What was logged under the tag after its first count messages. */
    protected static List<String> logsAfter(String tag, int count) {
        List<String> messages = logs(tag);
        return messages.subList(count, messages.size());
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue("condition not met in 5 s", condition.getAsBoolean());
    }

    /** InitLogin signs the device user in on a thread of its own. */
    protected void initLogin() throws InterruptedException {
        bridge.InitLogin();
        waitFor(() -> !bridge.GetLoginUserID().isEmpty());
    }
}
