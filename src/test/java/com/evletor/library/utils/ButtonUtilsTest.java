package com.evletor.library.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evletor.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonUtilsTest {

    /**
     * Screens such as ClockInActivity check isFastDoubleClick(v.getId()) and then
     * isFastDoubleClick() inside one click: both must let the first click through, and a second
     * tap on the same view within the window is dropped.
     */
    @Test
    public void debounceIsKeptPerViewId() {
        int id = R.id.pop_text_queren_hw;
        assertFalse(ButtonUtils.isFastDoubleClick(id));
        assertFalse(ButtonUtils.isFastDoubleClick());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ButtonUtils.isFastDoubleClick(id));
        assertTrue(ButtonUtils.isFastDoubleClick());
        // another view is not held back by the first one's window
        assertFalse(ButtonUtils.isFastDoubleClick(R.id.pop_text_quxiao_hw));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(ButtonUtils.isFastDoubleClick(id));
    }
}
