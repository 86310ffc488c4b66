package com.cysarix.dushu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Driving the app's screens in tests, as a user would: start a screen, tap, follow where it leads.
 */
public final class Screens {

    private Screens() {
    }

    /** Starts the screen with this intent (created, started, resumed, visible). */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Taps the view and runs what the tap posted. */
    public static void click(Activity screen, int viewId) {
        assertTrue(screen.findViewById(viewId).performClick());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The intent of the next screen this one started (fails when none was started). */
    public static Intent next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    /** Starts the screen this one started next, as the system would, after checking its class. */
    public static <T extends Activity> T follow(Activity screen, Class<T> expected) {
        Intent intent = next(screen);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }
}
