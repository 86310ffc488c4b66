/*
 * One shared list, filled by BaseActivity in onCreate and emptied in onDestroy. finishActivity
 * finishes every listed activity of exactly the given class.
 */
package com.evletor.library.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities, so that one screen can close another by its class.
 */
public class AppManager {
    /**
     * Created eagerly, so getAppManager never returns null.
     */
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because the loop removes from the list. Subclasses of cls do not
        // match.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
