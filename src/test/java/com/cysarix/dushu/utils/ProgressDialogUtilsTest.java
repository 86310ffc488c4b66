/*
 * Checks that ProgressDialogUtils.initProgress returns the same dialog while its activity is
 * alive. It also checks that a different activity, asking after the first one is destroyed, gets a
 * new dialog it can show.
 */
package com.cysarix.dushu.utils;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressDialogUtilsTest {

    /** The screen that asks after the first one closed gets a dialog of its own, not the closed screen's. */
    @Test
    public void aLaterScreenGetsItsOwnDialog() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ProgressDialog old = ProgressDialogUtils.initProgress(first.get());
        old.show();
        // A second call for the same live activity returns the very instance already showing, so
        // the dialog is reused rather than built again on each call.
        assertSame(old, ProgressDialogUtils.initProgress(first.get()));
        old.dismiss();
        // Dismissing and then running the full teardown leaves the dialog from before tied to a
        // destroyed activity, which is the case the second screen must not inherit.
        first.pause().stop().destroy();

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog progress = ProgressDialogUtils.initProgress(second);
        assertNotSame(old, progress);
        progress.show();
        // Showing proves the new dialog is bound to a window that still exists.
        assertTrue(progress.isShowing());
    }
}
