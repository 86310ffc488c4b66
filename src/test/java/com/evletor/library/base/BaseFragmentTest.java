/*
 * Checks that a BaseFragment page in a ViewPager runs initData again when its view is recreated.
 * Page records getView() whenever initData runs, and the test compares it with the page's current
 * view twice: after the first display, and after the pager has dropped and rebuilt that view. If
 * initData ran only once, loadedInto would still point at the destroyed view.
 */
package com.evletor.library.base;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cysarix.dushu.ui.adapter.FmViewPagerAdapter;
import com.evletor.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentTest {

    /** A page that remembers the view it last loaded its data into. */
    public static class Page extends BaseFragment {
        /**
         * Null until initData first runs; afterwards it holds the view that was current at that
         * moment.
         */
        View loadedInto;

        @Override
        protected void findViews(View view, Bundle bundle) {
        }

        @Override
        protected int setLayoutRes() {
            // Any existing layout works here; the page only needs a real inflated view.
            return R.layout.dialog_prompt;
        }

        @Override
        protected void initData() {
            loadedInto = getView();
        }
    }

    /** A pager page whose view was destroyed loads into its new view when it is shown again. */
    @Test
    public void pageShownAgainLoadsIntoItsNewView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The adapter's fragment transactions need a container id to attach the pages to.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(new Page());
        }
        pager.setAdapter(new FmViewPagerAdapter(pages, activity.getSupportFragmentManager()));
        // Runs the pending transactions so the first pages are attached and initData has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Page first = (Page) pages.get(0);
        assertSame(first.getView(), first.loadedInto);

        pager.setCurrentItem(2, false); // the first page's view goes (one page kept on each side)
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The first page has a view again after being shown, and it must be the one initData last
        // saw.
        assertNotNull(first.getView());
        assertSame(first.getView(), first.loadedInto);
    }
}
