/*
 * Hosts two report pages in a ViewPager, page 0 a LiShiBaoGaoFragment and page 1 a
 * YueDuBaoGaoFragment, switched by two tab buttons or by swiping. inLiShi and inYueDu each select
 * their page and set the text colours and backgrounds of both buttons, so one button looks
 * selected and the other not. The pager listener calls the same two methods, so taps and swipes
 * leave the tabs in the same state. Page start and end are reported to MobclickAgent in onResume
 * and onPause under one page name.
 */
package com.cysarix.dushu.ui.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.FmViewPagerAdapter;
import com.cysarix.dushu.ui.fragment.me.LiShiBaoGaoFragment;
import com.cysarix.dushu.ui.fragment.me.YueDuBaoGaoFragment;

import java.util.ArrayList;

/*
 * 读书报告主页面
 * */
public class ReadingReportActivity_2 extends BaseActivity implements View.OnClickListener {
    /**
     * Their order sets the page positions: index 0 belongs to tv_lishi_baogao and index 1 to
     * tv_yuedu_baogao.
     */
    private ArrayList<Fragment> fragments;
    private ViewPager viewPager;
    TextView tv_lishi_baogao, tv_yuedu_baogao;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.StatusBarLightMode(this);
        StatusBarUtil.setStatusBarColor(this, R.color.mainColor);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_lishi_baogao = (TextView) findViewById(R.id.tv_lishi_baogao);
        tv_yuedu_baogao = (TextView) findViewById(R.id.tv_yuedu_baogao);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        tv_lishi_baogao.setOnClickListener(this);
        tv_yuedu_baogao.setOnClickListener(this);

        fragments = new ArrayList<>();

        fragments.add(new LiShiBaoGaoFragment());
        fragments.add(new YueDuBaoGaoFragment());

        FmViewPagerAdapter mAdapter = new FmViewPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);//设置缓存
        // A swipe to the other page styles the tab buttons as a tap on them would.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the second page, which fits the two-page
                // list.
                if (position == 0) {
                    inLiShi();
                } else {
                    inYueDu();
                }
            }
        });

        // Styles the first tab as selected at start, to match the pager's first page.
        inLiShi();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, so each time the page is visible it is
        // counted once, with start and end.
        MobclickAgent.onPageStart("读书报告页面"); //统计页面
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("读书报告页面");
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_lishi_baogao:
                inLiShi();
                break;
            case R.id.tv_yuedu_baogao:
                inYueDu();
                break;

        }
    }

    /**
     * Called from a tab tap and from onPageSelected. It moves the pager to page 0, then gives the
     * first button the main colour and its "yes" background, and the second white text and its
     * "no" background.
     */
    private void inLiShi() {
        viewPager.setCurrentItem(0);
        tv_lishi_baogao.setTextColor(getResources().getColor(R.color.mainColor));
        tv_yuedu_baogao.setTextColor(getResources().getColor(R.color.white));
        tv_lishi_baogao.setBackgroundResource(R.mipmap.lisibaogao_but_yes);
        tv_yuedu_baogao.setBackgroundResource(R.mipmap.yuedubaogao_but_no);

    }

    /**
     * The mirror of inLiShi for page 1, with colours and backgrounds swapped the other way.
     */
    private void inYueDu() {
        viewPager.setCurrentItem(1);
        tv_lishi_baogao.setTextColor(getResources().getColor(R.color.white));
        tv_yuedu_baogao.setTextColor(getResources().getColor(R.color.mainColor));
        tv_lishi_baogao.setBackgroundResource(R.mipmap.lisibaogao_but_no);
        tv_yuedu_baogao.setBackgroundResource(R.mipmap.yuedubaogao_but_yes);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_reading_reoprt_2;
    }
}
