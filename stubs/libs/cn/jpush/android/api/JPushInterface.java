// Stand-in for JPush's Android SDK (cn.jpush.android.api.JPushInterface), a remote push service no
// registry serves. Written from the app's callers (BaseApp, the push alias and the notification-open
// receiver): only the members they use.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Push without the push service: nothing arrives, but the alias the app registers for this device
 * is kept (shared preferences "jpush", key "alias") until it is deleted.
 */
public class JPushInterface {
    /** The action of the broadcast sent when the user opens a notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** The extra of that broadcast holding the message's extra fields (JSON). */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush";
    private static final String KEY_ALIAS = "alias";
    private static boolean debugMode;

    /** With debug mode on, each call is logged. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        log("init");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ALIAS, alias).apply();
        log("setAlias #" + sequence + ": " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ALIAS).apply();
        log("deleteAlias #" + sequence);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
