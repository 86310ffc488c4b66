/*
 * Hosts the history report as a carousel of four child pages in a ViewPager. findViews builds the
 * pages once and hands them to FmViewPagerAdapter together with the child fragment manager. The
 * inner ScaleAlphaPageTransformer shrinks and fades pages as they move away from the centre, and a
 * negative page margin lets the neighbouring pages show at both sides.
 */
package com.cysarix.dushu.ui.fragment.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evletor.library.base.BaseFragment;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.FmViewPagerAdapter;

import java.util.ArrayList;

/**
 * 历史报告
 */

public class LiShiBaoGaoFragment extends BaseFragment {

    ViewPager mViewCard;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_lishi_baogao;
    }

    private ArrayList<Fragment> fragments;

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {
        mViewCard = (ViewPager) view.findViewById(R.id.id_viewpager);
        fragments = new ArrayList<>();
        fragments.add(new LiShi_1());
        fragments.add(new LiShi_2_new());
        fragments.add(new LiShi_3());
        fragments.add(new LiShi_4());
        FmViewPagerAdapter fragAdapter = new FmViewPagerAdapter(fragments, getChildFragmentManager());
        mViewCard.setAdapter(fragAdapter);
        // A limit of 3 on each side covers all four pages, so none are destroyed and rebuilt while
        // swiping.
        mViewCard.setOffscreenPageLimit(3);
        // The negative margin pulls adjacent pages 110 pixels inward, so they overlap the shrunken
        // edges of the current page.
        mViewCard.setPageMargin(-110);
        mViewCard.setPageTransformer(true,new ScaleAlphaPageTransformer());
    }


    @Override
    protected void initData() {

    }


    public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {

        public static final float MAX_SCALE = 1.0f;
        public static final float MIN_SCALE = 0.60f;

        public static final float MAX_ALPHA = 1.0f;
        public static final float MIN_ALPHA = 0.5f;

        private boolean alpha = true;

        private boolean scale = true;

        @Override
        public void transformPage(View page, float position) {
            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }

            // After clamping, both factors equal 1 - |position|: 1 for the centred page, 0 for a
            // page one full width away, and 0.5 for a page that is half swiped.
            float tempScale = position < 0 ? 1 + position : 1 - position;
            float tempAlpha = position < 0 ? 1 + position : 1 - position;

            if (scale) {
                float slope = (MAX_SCALE - MIN_SCALE) / 1;
                // Maps the factor linearly from [0,1] to [0.6,1.0], so a half-swiped page gets 0.6
                // + 0.5 × 0.4 = 0.8.
                float scaleValue = MIN_SCALE + tempScale * slope;
                page.setScaleX(scaleValue);
                page.setScaleY(scaleValue);
            }

            if (alpha) {
                float slope = (MAX_ALPHA - MIN_ALPHA) / 1;
                // Uses the same linear map into [0.5,1.0], so a half-swiped page gets 0.5 + 0.5 ×
                // 0.5 = 0.75 alpha.
                float alphaValue = MIN_ALPHA + tempAlpha * slope;
                page.setAlpha(alphaValue);
            }
        }

        public void setType(boolean alpha, boolean scale) {
            this.alpha = alpha;
            this.scale = scale;
        }
    }
}
