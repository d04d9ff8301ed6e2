/*
 * Tests calls that hand work to other apps or services: a mail chooser for ContactUs, a review
 * request that must end quietly without the Play Store, Adjust and Firebase events along with a
 * Crashlytics key, and the signature check.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class PlayPackagesTest extends GameTest {

    @Test
    public void contactUsStartsAMailChooser() {
        bridge.ContactUs("Lost my gems");
        // The chooser wraps the mail intent in EXTRA_INTENT, and the mail's subject is the
        // argument passed to ContactUs.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lost my gems", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void commentEndsQuietlyWithoutThePlayStore() throws InterruptedException {
        int count = sent().size();
        bridge.Comment();
        // The review flow ends with Play Core's log about the missing Play Store; after idling,
        // nothing new may have been sent to Unity.
        waitFor(() -> logs("PlayCore").stream().anyMatch(log -> log.contains("Play Store app is either not installed")));
        idle();
        assertEquals(count, sent().size());
    }

    @Test
    public void adjustAndFirebaseEvents() throws InterruptedException {
        // Makes Log.isLoggable true for this tag, so Crashlytics writes the event lines that the
        // wait below looks for.
        ShadowLog.setLoggable("FirebaseCrashlytics", Log.VERBOSE);
        startFirebase();

        EasEvent.OnAdjustEvent("abc123", "level_up");
        // A double argument becomes the event's Purchase_Value parameter.
        EasEvent.OnAdjustEvent("ghi789", 4.99);
        EasEvent.OnEventFirebaseCrashlytics("last_level", "12");
        assertTrue(logs("Adjust").contains("trackEvent abc123 {}"));
        assertTrue(logs("Adjust").contains("trackEvent ghi789 {Purchase_Value=4.99}"));
        waitFor(() -> logs("FirebaseCrashlytics").stream().anyMatch(log -> log.contains("name=level_up")));
        waitFor(() -> crashlyticsKeys(RuntimeEnvironment.getApplication()).contains("\"last_level\":\"12\""));
    }

    /**
     * Joins every file named keys under the app's files dir, where the key check looks; an I/O
     * error returns an empty string, so the wait just tries again.
     */
    private static String crashlyticsKeys(Application app) {
        try (Stream<Path> files = Files.walk(app.getFilesDir().toPath())) {
            StringBuilder keys = new StringBuilder();
            for (Path file : (Iterable<Path>) files.filter(path -> path.endsWith("keys"))::iterator) {
                keys.append(Files.readString(file));
            }
            return keys.toString();
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void signatureKeepsItsPlaceholder() {
        // In this environment the signature must not match.
        assertFalse(SignatureUtils.IsSignatureMatch(RuntimeEnvironment.getApplication()));
    }
}
