/*
 * Shows a three-page first-run guide in a ViewPager and then opens the main screen. findViews
 * checks the isGuidePage preference; when it is already true it opens GuidePageActivity and
 * finishes. Otherwise it sets the initial indicator state and goes full screen. initData attaches
 * the fragment adapter and a page listener that swaps the indicator views, and the start button on
 * the last page stores isGuidePage as true before opening MainActivity.
 */
package com.cysarix.dushu.ui.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.cysarix.dushu.MainActivity;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.fragment.login.OneFragment;
import com.cysarix.dushu.ui.fragment.login.ThreeFragment;
import com.cysarix.dushu.ui.fragment.login.TwoFragment;

public class GuideActivity extends BaseActivity {

    private TextView btnStart;
    private ViewPager vpGuide;
    /**
     * oneShow/oneGong and twoShow/twoGong are paired indicator views; for each page exactly one of
     * a pair is visible.
     */
    private View oneShow;
    private View oneGong;
    private View twoGong;
    private View twoShow;
    /**
     * Holds the page indicators; hidden on the last page, where the start button replaces it.
     */
    private RelativeLayout isShowInditor;


    @Override
    protected int setLayoutRes() {
        return R.layout.activity_guide;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        // Reads the flag with a default of false, so a first launch with nothing stored stays on
        // this guide.
        if ((boolean) SharedPreferencesUtil.getData(mContext, "isGuidePage", false)) {
            startActivity(new Intent(this, GuidePageActivity.class));
            SharedPreferencesUtil.saveData(mContext,  "isGuidePage",true);
            finish();
        }
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        btnStart = (TextView) findViewById(R.id.btn_start);
        isShowInditor = findViewById(R.id.isShowInditor);
        // onPageSelected fires only on a page change, so the state for the first page is set here
        // by hand.
        btnStart.setVisibility(View.GONE);
        oneShow = findViewById(R.id.one_show);
        oneGong = findViewById(R.id.one_gong);
        twoGong = findViewById(R.id.two_gong);
        twoShow = findViewById(R.id.two_show);
        isShowInditor.setVisibility(View.VISIBLE);
        hideBottomUIMenu();
    }

    @Override
    protected void initData() {
        vpGuide.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        vpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 shows the first indicator's active view; page 1 shows the second's. Page
                // 2 leaves the pair untouched and swaps the whole indicator for the start button.
                if (i == 0) {
                    oneShow.setVisibility(View.VISIBLE);
                    oneGong.setVisibility(View.GONE);
                    twoShow.setVisibility(View.GONE);
                    twoGong.setVisibility(View.VISIBLE);
                    isShowInditor.setVisibility(View.VISIBLE);
                    btnStart.setVisibility(View.GONE);

                } else if (i == 1) {
                    isShowInditor.setVisibility(View.VISIBLE);
                    oneShow.setVisibility(View.GONE);
                    oneGong.setVisibility(View.VISIBLE);
                    twoShow.setVisibility(View.VISIBLE);
                    twoGong.setVisibility(View.GONE);
                    btnStart.setVisibility(View.GONE);
                } else if (i == 2) {
                    isShowInditor.setVisibility(View.GONE);
                    btnStart.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                // Stores the flag after starting MainActivity and before finish, so the next
                // launch takes the branch in findViews.
                SharedPreferencesUtil.saveData(mContext,  "isGuidePage",true);
                finish();
            }
        });
    }

    /**
     * Hides the navigation bar and status bar. SDK 12–18 get hide-navigation plus fullscreen, 19
     * and up add the stable-layout and immersive flags plus a translucent navigation window flag,
     * and SDK 11 and below get no change.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Creates a new fragment for each of the three positions.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new OneFragment();
                    break;
                case 1:
                    fragment = new TwoFragment();
                    break;
                case 2:
                    fragment = new ThreeFragment();
                    break;
            }
            // Null is returned only for positions outside 0–2, which getCount of 3 keeps the pager
            // from requesting.
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
