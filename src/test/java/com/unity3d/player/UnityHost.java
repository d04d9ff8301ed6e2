package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The Unity host example: the engine's part, and no more. It starts the app and the game's
 * activity, then calls UnityBridge (one instance) and EasEvent (static) methods by name, as the
 * engine does, printing each return value and every message sent to Unity. Run it with
 * mvn -q test -Dtest=UnityHost -Dunity.calls="UnityBridge.GetRemoteConfig adjust_iaa_iap_gp; UnityBridge.InitLogin"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private final UnityBridge bridge = new UnityBridge();
    private int printed;

    @Test
    public void run() throws Exception {
        GameTest.startFirebase();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        settle();
        for (String call : System.getProperty("unity.calls", "").split(";")) {
            if (!call.isBlank()) {
                call(call.trim());
                settle();
            }
        }
    }

    /** "Class.method word..." : the words become the arguments of the method with as many. */
    private void call(String call) throws Exception {
        String[] parts = call.split("\\s+", 2);
        String[] names = parts[0].split("\\.");
        Class<?> type = names[0].equals("EasEvent") ? EasEvent.class : UnityBridge.class;
        List<Method> methods = new ArrayList<>(Arrays.asList(type.getMethods()));
        // A number picks a numeric overload before a String one.
        methods.sort(Comparator.comparingInt(method -> rank(method.getParameterTypes())));
        for (Method method : methods) {
            int count = method.getParameterCount();
            String[] words = count == 0 || parts.length < 2 ? new String[0] : parts[1].split("\\s+", count);
            if (!method.getName().equals(names[1]) || words.length != count) {
                continue;
            }
            Object[] args = new Object[count];
            try {
                for (int i = 0; i < count; i++) {
                    args[i] = convert(words[i], method.getParameterTypes()[i]);
                }
            } catch (NumberFormatException e) {
                continue;
            }
            Object result = method.invoke(type == EasEvent.class ? null : bridge, args);
            System.out.println("> " + call + (method.getReturnType() == void.class ? "" : " = " + result));
            return;
        }
        System.out.println("> " + call + ": no such method");
    }

    private static int rank(Class<?>[] parameterTypes) {
        int rank = 0;
        for (Class<?> parameterType : parameterTypes) {
            rank += Arrays.asList(int.class, long.class, double.class, String.class).indexOf(parameterType);
        }
        return rank;
    }

    private static Object convert(String word, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        }
        return word;
    }

    /** Lets the main looper and background work run for a moment, then prints what Unity got. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; printed < messages.size(); printed++) {
            System.out.println("  Unity <- " + messages.get(printed).msg);
        }
    }
}
