/*
 * Follows the launch path hop by hop, building each activity from the exact intent its predecessor
 * started. GuideActivity runs first as a first launch through its intro pages, then runs again to
 * hand over to GuidePageActivity. That page's delay is let pass, and MainActivity is built from
 * its intent. The last step collects what MainActivity starts with nobody signed in and expects
 * the login screen among them.
 */
package com.cysarix.dushu.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, as its launcher runs it, in the manifest's Application (BaseApp). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchShowsTheIntroLaterLaunchesGoThroughTheStartPageToMainAndLogin() {
        TestServer.get();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());

        // first launch: three intro pages; the start button, on the last one only, opens the app
        GuideActivity intro = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        ViewPager pages = intro.findViewById(R.id.vp_guide);
        View start = intro.findViewById(R.id.btn_start);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        // Index 2 is the last of the three pages, and only there does the start button become
        // visible.
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // intro done: the next launch hands over to the start page, which goes on to MainActivity
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        Intent toStartPage = shadowOf(again).getNextStartedActivity();
        assertEquals(GuidePageActivity.class.getName(), toStartPage.getComponent().getClassName());
        assertNotNull("in the manifest", toStartPage.resolveActivity(app.getPackageManager()));
        assertTrue(again.isFinishing());
        GuidePageActivity startPage = Robolectric.buildActivity(GuidePageActivity.class, toStartPage).setup().get();
        // Two seconds of looper time lets the start page's delayed hand-over run; without it no
        // intent would have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toMain = shadowOf(startPage).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(startPage.isFinishing());

        // nobody signed in: MainActivity stays, with the login screen over it
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // (the home tab also asks for the location permission)
        List<String> opened = new ArrayList<>();
        // Drains every started intent. Those without a component, such as the permission request,
        // are recorded by their action, so the message shows all of them if the login screen is
        // missing.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            opened.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(LoginActivity.class.getName()));
        assertFalse(main.isFinishing());
    }
}
