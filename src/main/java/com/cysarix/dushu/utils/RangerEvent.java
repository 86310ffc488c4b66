/*
 * Holds one application-wide EventBus behind a lazily created singleton, and defines three event
 * classes, each carrying a single string that can only be built through its obtain factory.
 */
package com.cysarix.dushu.utils;

import org.greenrobot.eventbus.EventBus;

public class RangerEvent {

    private static RangerEvent mRangerEvent;

    /**
     * Returns null until init has run.
     */
    public static RangerEvent getInstance() {
        return mRangerEvent;
    }

    public static void init() {
        if (mRangerEvent == null) {
            mRangerEvent = new RangerEvent();
        }
    }

    /**
     * The default bus is process-wide, so posters and subscribers share it whether or not they go
     * through this class.
     */
    private EventBus mEventBus = EventBus.getDefault();

    public EventBus getEventBus() {
        return mEventBus;
    }


    public static class LoginActivity {
        public String data;


        private LoginActivity(String data) {
            this.data = data;
        }

        public static LoginActivity obtain(String data) {
            return new LoginActivity(data);
        }
    }

    public static class MainActivity {
        public String type;


        private MainActivity(String type) {
            this.type = type;
        }

        public static MainActivity obtain(String type) {
            return new MainActivity(type);
        }
    }

    public static class MeFragment {
        public String type;


        private MeFragment(String type) {
            this.type = type;
        }

        public static MeFragment obtain(String type) {
            return new MeFragment(type);
        }
    }
}
