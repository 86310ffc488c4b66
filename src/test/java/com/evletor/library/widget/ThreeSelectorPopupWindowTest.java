/*
 * Exercises ThreeSelectorPopupWindow, a year, month and day picker, with simulated drags on its
 * wheels. It checks what the confirm callback receives and how the activity's window is dimmed and
 * restored. drag sends a down, two moves and an up within 100 ms, and the main looper is then
 * idled for a second so the wheel can settle.
 */
package com.evletor.library.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evletor.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreeSelectorPopupWindowTest {

    /**
     * Builds zero-padded labels, e.g. numbers(1, 3) gives 01, 02, 03; values of 10 and up, such as
     * the years, are used as they are.
     */
    private static ArrayList<String> numbers(int from, int to) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i < 10 ? "0" + i : "" + i);
        }
        return list;
    }

    /**
     * Moves the finger from y 100 to 100 + dy in two steps; a negative dy drags upward.
     */
    private static void drag(View wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + dy / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    /**
     * A birthday preset to 2001-01-31, then the month wheel dragged one row up: it snaps to
     * February, whose end of selection rebuilds the day wheel for a non-leap year, and the day
     * falls back to the 28th. Confirm hands over what the wheels show. Opened again, the window
     * starts from January with the days it was given, not February's.
     */
    @Test
    public void draggedMonthSelectsItemAndRebuildsDays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        ThreeSelectorPopupWindow window = new ThreeSelectorPopupWindow(activity,
                (year, y, month, m, day, d) -> chosen.addAll(Arrays.asList(year, month, day, "" + d)));
        window.setList(numbers(2000, 2001), numbers(1, 12), numbers(1, 31));
        window.show(activity.getWindow().getDecorView());
        // Indexes 1, 0 and 30 pick 2001, 01 and 31 from the lists above.
        window.setIndex(1, 0, 30);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity window dims to 0.7 while the popup shows.
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0.001f);

        View months = window.getContentView().findViewById(R.id.pop_wheelView_mm);
        // Row height taken as 40 dp in pixels. A drag of 0.8 row is short of a full row, so
        // landing on February depends on the wheel snapping to the nearest row.
        float row = 40 * activity.getResources().getDisplayMetrics().density;
        drag(months, -row * 0.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        window.getContentView().findViewById(R.id.pop_text_queren_hw).performClick();
        // The callback's last value is the day index: 27 is the 28th in February's rebuilt 28-day
        // list.
        assertEquals(Arrays.asList("2001", "02", "28", "27"), chosen);
        // Confirm dismisses the window and brings the alpha back to 1.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001f);

        chosen.clear();
        window.show(activity.getWindow().getDecorView());
        // A drag of forty rows runs far past the end, so the day wheel stops on its last item.
        // Getting 31 at index 30 shows the window went back to its original 31-day list.
        drag(window.getContentView().findViewById(R.id.pop_wheelView_day), -row * 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.getContentView().findViewById(R.id.pop_text_queren_hw).performClick();
        assertEquals(Arrays.asList("2000", "01", "31", "30"), chosen);
    }
}
