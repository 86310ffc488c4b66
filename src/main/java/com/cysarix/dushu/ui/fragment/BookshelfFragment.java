/*
 * Builds a two-page tab screen, a shelf page and a note page, in a ViewPager driven by a
 * TabLayout. findViews creates both child fragments, hands them to FmViewPagerAdapter with the
 * child fragment manager and ties the tabs to the pager. Tab texts come from titles by index, so
 * titles and fragments must keep the same length and order. An event of type "1" on the bus sends
 * the pager back to the first page; the fragment subscribes while its views are built and
 * unsubscribes in onDestroy.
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
import com.cysarix.dushu.ui.fragment.bookshelf.MeBookshelfFragment;
import com.cysarix.dushu.ui.fragment.bookshelf.NoteFragment;
import com.cysarix.dushu.utils.RangerEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *书架 笔记
 *
 */
public class BookshelfFragment extends BaseFragment {

    TabLayout tablayout;
    ViewPager viewpager;

    private String[] titles = {"书架", "笔记"};
    private ArrayList<Fragment> fragments = new ArrayList<>();


    @Override
    protected void findViews(View view, Bundle savedInstanceState) {
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tablayout = view.findViewById(R.id.tablayout);
        viewpager = view.findViewById(R.id.viewpager);

        for (int i = 0; i < titles.length; i++) {
            tablayout.addTab(tablayout.newTab());
        }
        // A view made again (the fragment kept) starts from an empty list, not a doubled one.
        fragments.clear();
        fragments.add(new MeBookshelfFragment());
        fragments.add(new NoteFragment());

        viewpager.setAdapter(new FmViewPagerAdapter(fragments, getChildFragmentManager()));
        tablayout.setupWithViewPager(viewpager);
        // A limit equal to the page count (2) keeps the other page alive, so switching tabs does
        // not rebuild either child.
        viewpager.setOffscreenPageLimit(fragments.size());
        // Texts are set after setupWithViewPager because that call rebuilds the tab list from the
        // adapter; getTabAt(i) is non-null only while the adapter has at least titles.length
        // pages.
        for (int i = 0; i < titles.length; i++) {
            tablayout.getTabAt(i).setText(titles[i]);
        }
        tablayout.setTabMode(TabLayout.MODE_FIXED);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        // Any other type is ignored; false jumps without the slide animation.
        if (event.type.equals("1")) {
            viewpager.setCurrentItem(0,false);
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
        return R.layout.fragment_bookshelf;
    }

}
