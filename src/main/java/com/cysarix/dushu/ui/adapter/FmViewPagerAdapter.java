/*
 * Feeds a list of fragments to a ViewPager through FragmentStatePagerAdapter, which may destroy
 * off-screen pages and later ask getItem for them again; the list is held by reference, and
 * getCount treats a null or empty list as zero pages.
 */
package com.cysarix.dushu.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FmViewPagerAdapter extends FragmentStatePagerAdapter {


    private List<Fragment> fragmentList;
    private FragmentManager fm;

    public FmViewPagerAdapter(@NonNull List<Fragment> fragmentList, FragmentManager fm) {
        super(fm);
        this.fragmentList = fragmentList;
        this.fm = fm;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // Indexes the list directly; the pager only asks for positions below getCount.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {

        if (fragmentList == null || fragmentList.isEmpty()) {
            return 0;
        }
        return fragmentList.size();
    }
}
