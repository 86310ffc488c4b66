/*
 * Sends the broadcast the push SDK raises when a notification is tapped, runs the main looper so
 * the receiver handles it, then builds MainActivity from the intent the receiver started to check
 * which home page it opens on.
 */
package com.cysarix.dushu.jpush;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opening the app from a push notification. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @Test
    public void tappedPushOpensMainOnTheTabOfItsType() {
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // what the push SDK broadcasts when a notification of type 102 (bookshelf) is tapped
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"102\"}"));
        // The broadcast reaches the receiver only once the main looper runs, so without this idle
        // no activity would have been started yet.
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Index 2 of the home pager is the page that type "102" must select.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.home_viewpager)).getCurrentItem());
    }
}
