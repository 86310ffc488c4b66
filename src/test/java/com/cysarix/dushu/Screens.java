package com.cysarix.dushu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evletor.library.utils.ButtonUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Driving the app's screens in tests, as a user would: start a screen, tap, follow where it leads.
 */
public final class Screens {

    /** What a screen starts when it asks the system for permissions (no screen of the app). */
    private static final String ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The screens started since the test began. */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static int pictures;

    private Screens() {
    }

    /**
     * Each test a fresh start of the app, for every class that drives its screens
     * ({@code @Rule public final TestRule fresh = Screens.freshStart();}): before the test,
     * ButtonUtils forgets the taps of earlier tests (its static times outlive each test's
     * restarted clock) and the event bus its sticky events; after it, the screens the test
     * started, and their fragments, leave the event bus (they stay subscribed until destroyed).
     */
    public static TestRule freshStart() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                Field lastTaps = ButtonUtils.class.getDeclaredField("lastClickTimes");
                lastTaps.setAccessible(true);
                ((Map<?, ?>) lastTaps.get(null)).clear();
                EventBus.getDefault().removeAllStickyEvents();
            }

            @Override
            protected void after() {
                EventBus bus = EventBus.getDefault();
                for (ActivityController<?> screen : started) {
                    List<Object> subscribers = new ArrayList<>(fragments(screen.get()));
                    subscribers.add(screen.get());
                    for (Object subscriber : subscribers) {
                        if (bus.isRegistered(subscriber)) {
                            bus.unregister(subscriber);
                        }
                    }
                }
                started.clear();
                bus.removeAllStickyEvents();
            }
        };
    }

    /** Starts the screen with this intent (created, started, resumed, visible). */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return keep(Robolectric.buildActivity(screen, intent).setup());
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return keep(Robolectric.buildActivity(screen).setup());
    }

    /** MainActivity as the app opens it (signed in or not, as the preferences say), what its start posted run. */
    public static MainActivity main() {
        MainActivity main = start(MainActivity.class);
        idle();
        return main;
    }

    /**
     * MainActivity as the app opens it, on the tab of this button at the bottom. The home tab
     * asks for the location as it opens (checked: the last thing the start opened); that and, for
     * a guest, the login screen are passed over.
     */
    public static MainActivity tab(int button) {
        MainActivity main = main();
        click(main, button);
        permissionsAsked(main);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // a guest's login screen
        }
        return main;
    }

    private static <T extends Activity> T keep(ActivityController<T> screen) {
        started.add(screen);
        return screen.get();
    }

    /** Back on this screen (started here) after another above it closed: paused and resumed, as the system does. */
    public static void resume(Activity screen) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == screen) {
                controller.pause().resume();
                idle();
                return;
            }
        }
        throw new AssertionError("not started by Screens: " + screen);
    }

    /**
     * Taps the view a moment after the last tap, as a user would (ButtonUtils drops a second tap
     * within half a second), and runs what the tap posted.
     */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        idle();
    }

    public static void click(Activity screen, int viewId) {
        click(screen.findViewById(viewId));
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

    /** Whether a dialog shows. */
    public static boolean dialogShown() {
        return dialog() != null && dialog().isShowing();
    }

    /** What the dialog shown last says (a PromptDialog's question); it must be showing. */
    public static String dialogText() {
        assertTrue("no dialog shows", dialogShown());
        return text(dialog(), R.id.tv_prompt_content);
    }

    /** The popup shown last. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The fragment of this class among the screen's fragments and theirs (a tab, a tab's page). */
    public static <F extends Fragment> F fragment(FragmentActivity screen, Class<F> type) {
        for (Fragment fragment : fragments(screen)) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<Fragment> fragments(Activity screen) {
        List<Fragment> all = new ArrayList<>();
        if (screen instanceof FragmentActivity) {
            addAll(all, ((FragmentActivity) screen).getSupportFragmentManager().getFragments());
        }
        return all;
    }

    private static void addAll(List<Fragment> all, List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            all.add(fragment);
            if (fragment.isAdded()) {
                addAll(all, fragment.getChildFragmentManager().getFragments());
            }
        }
    }

    /** The texts of viewId in the rows the list shows now. */
    public static List<String> texts(RecyclerView list, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(viewId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The texts of viewId in the rows the list shows, laid out as on a phone screen of 360×640 dp. */
    public static List<String> rows(RecyclerView list, int viewId) {
        return texts(layOut(list, 640), viewId);
    }

    /** The texts of viewId in all the rows of the list, laid out tall enough to show them. */
    public static List<String> allRows(RecyclerView list, int viewId) {
        return texts(layOut(list), viewId);
    }

    /** The list laid out tall enough to show all its rows (360 dp wide, as the phone). */
    public static RecyclerView layOut(RecyclerView list) {
        return layOut(list, 8000);
    }

    private static RecyclerView layOut(RecyclerView list, int heightDp) {
        float dp = list.getResources().getDisplayMetrics().density;
        list.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (heightDp * dp), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, (int) (360 * dp), (int) (heightDp * dp));
        return list;
    }

    /** What the list's load-more footer says (its last row, the list laid out tall enough to show it). */
    public static String footer(RecyclerView list) {
        layOut(list);
        return ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString();
    }

    /**
     * Scrolls the list to its end with the server unreachable: the load-more footer must say the
     * page failed. A tap on it, the server back, must bring that page (more rows than before).
     */
    public static void nextPageFailsThenComes(RecyclerView list) {
        int shown = list.getAdapter().getItemCount();
        TestServer.unreachable(() -> {
            list.scrollToPosition(shown - 1);
            TestServer.waitFor(() -> "加载失败，点击重试".equals(footer(list)));
        });
        click(list.getChildAt(list.getChildCount() - 1));
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > shown);
    }

    /** The row the list shows whose viewId reads this text. */
    public static View row(RecyclerView list, int viewId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(viewId);
            if (shown != null && text.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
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

    /** The next screen the screen started, past the system's permission requests; null if none. */
    public static Intent nextScreen(Activity screen) {
        Intent next;
        do {
            next = shadowOf(screen).getNextStartedActivity();
        } while (next != null && ASK_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    /** The next screen the screen starts (past the permission requests), once it has. */
    public static Intent awaitScreen(Activity screen) {
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = nextScreen(screen)) != null);
        return next[0];
    }

    /** Checks that what the screen started next is the system's permission request, and passes over it. */
    public static void permissionsAsked(Activity screen) {
        assertEquals(ASK_PERMISSIONS, next(screen).getAction());
    }

    /** The user's answer to the system's permission request the screen started, as the system returns it. */
    public static void answerPermissions(Activity screen, int answer) {
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(screen).getNextStartedActivityForResult();
        } while (!ASK_PERMISSIONS.equals(asked.intent.getAction()));
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] answers = new int[names.length];
        Arrays.fill(answers, answer);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers));
        idle();
    }

    /** Hands the finished screen's result to the screen that started it for one. */
    public static void returnTo(Activity caller, Activity finished) {
        assertTrue("not finished", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Allows the location (the home tab asks for it as it opens). */
    public static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Allows the camera, and the storage its pictures go to. */
    public static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Picks the gallery in the picture popup the screen shows; the gallery answers with this
     * picture. Returns the intent the screen opened the gallery with.
     */
    public static Intent pickPicture(Activity screen, byte[] picture) {
        click(popup().getContentView().findViewById(R.id.pop_choice_second));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/" + ++pictures);
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return pick.intent;
    }

    /**
     * Allows recording, and puts a 440 Hz tone (16 kHz mono 16-bit) at Robolectric's microphone,
     * at the pace of a real one. Robolectric takes it away after the test.
     */
    public static void microphone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                    buffer[i] = (byte) value;
                    buffer[i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(size / 32); // as long as the sound takes
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }
}
