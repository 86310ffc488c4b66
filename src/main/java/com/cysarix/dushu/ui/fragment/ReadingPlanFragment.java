/*
 * Shows two plan pages, MyPlanFragment first and PublicPlanFragment second, in a ViewPager tied to
 * a TabLayout whose tab texts come from titles by index. findViews builds the pager and then
 * subscribes to the bus. Because the handler is sticky, a RangerEvent.MainActivity posted earlier
 * is delivered on registration and picks the starting page. The subscription ends in onDestroy.
 */
package com.cysarix.dushu.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evletor.library.base.BaseFragment;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.FmViewPagerAdapter;
import com.cysarix.dushu.ui.fragment.plan.MyPlanFragment;
import com.cysarix.dushu.ui.fragment.plan.PublicPlanFragment;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 阅读计划
 *
 */

public class ReadingPlanFragment extends BaseFragment {

    TabLayout tablayout;
    ViewPager viewpager;

    private String[] titles = {"我的计划", "公共计划"};
    private ArrayList<Fragment> fragments = new ArrayList<>();


    @Override
    protected void findViews(View view, Bundle savedInstanceState) {
        tablayout=view.findViewById(R.id.tablayout);
        viewpager=view.findViewById(R.id.viewpager);

        for (int i = 0; i < titles.length; i++) {
            tablayout.addTab(tablayout.newTab());
        }

        // A view made again (the fragment kept) starts from an empty list, not a doubled one.
        fragments.clear();
        fragments.add(new MyPlanFragment());
        fragments.add(new PublicPlanFragment());

        viewpager.setAdapter(new FmViewPagerAdapter(fragments, getChildFragmentManager()));
        tablayout.setupWithViewPager(viewpager);
        // A limit equal to the page count (2) keeps both plan pages alive while the user switches
        // tabs.
        viewpager.setOffscreenPageLimit(fragments.size());
        for (int i = 0; i < titles.length; i++) {
            // Texts are set after setupWithViewPager because that call rebuilds the tabs from the
            // adapter; titles must have no more entries than the adapter has pages.
            tablayout.getTabAt(i).setText(titles[i]);
        }
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        // Registered once the pages exist, for the sticky event too: a push opens MainActivity,
        // which posts its type before this fragment is made. Taken once, not by a later plan tab.
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // With a MAIN-thread sticky handler registered from the main thread, EventBus delivers
            // the stored event inside register(), so the page switch has already happened when it
            // is removed here.
            EventBus.getDefault().removeStickyEvent(RangerEvent.MainActivity.class);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        // Type "103" selects index 0 and "106" selects index 1, matching the order of fragments;
        // other types leave the current page, and false skips the slide animation.
        if (event.type.equals("103")) {//我的计划
            viewpager.setCurrentItem(0,false);
        } else if (event.type.equals("106")) {//公共计划
            viewpager.setCurrentItem(1,false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    protected void initData() {

    }

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_reading_plan;
    }
}
