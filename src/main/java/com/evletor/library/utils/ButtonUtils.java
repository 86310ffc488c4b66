package com.evletor.library.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 防止按钮连续点击
 * <p>
 * Each view id has its own window, and the no-argument form counts as one more id of its own,
 * because screens call isFastDoubleClick(v.getId()) and then isFastDoubleClick() inside the same
 * click.
 */
public class ButtonUtils {
    private static final long DIFF = 500;
    /** The key of the no-argument form: no view id can equal it. */
    private static final Object NO_ID = new Object();
    private static final Map<Object, Long> lastClickTimes = new HashMap<>();

    public static boolean isFastDoubleClick() {
        return isFast(NO_ID);
    }

    public static boolean isFastDoubleClick(int viewId) {
        return isFast(viewId);
    }

    /**
     * True when the last accepted click with this key is less than DIFF ago; an accepted click
     * starts a new window.
     */
    private static boolean isFast(Object key) {
        long time = SystemClock.elapsedRealtime();
        Long lastClickTime = lastClickTimes.get(key);
        if (lastClickTime != null) {
            long timeD = time - lastClickTime;
            if (0 < timeD && timeD < DIFF) {
                return true;
            }
        }
        lastClickTimes.put(key, time);
        return false;
    }
}
