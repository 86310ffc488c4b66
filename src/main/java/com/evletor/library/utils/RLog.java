/*
 * Error-level logging gated by isDebug. A null msg is printed as "null".
 */
package com.evletor.library.utils;

import android.util.Log;

/**
 * 日志
 */
public class RLog {
    public static boolean isDebug = true;

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
