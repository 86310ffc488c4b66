/*
 * Four note lists of one book, one per tab. findViews builds a BookAllNoteFragment for each entry
 * of types, each with that type and the intent's "bookId" as arguments. It hands them to a
 * ViewPager through FmViewPagerAdapter, links the TabLayout to the pager, then labels each tab
 * from titles. The back arrow closes the screen.
 */
package com.cysarix.dushu.ui.activity.bookshelf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.StatusBarUtil;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.FmViewPagerAdapter;
import com.cysarix.dushu.ui.fragment.bookshelf.BookAllNoteFragment;

import java.util.ArrayList;

/**
 * 一本书的笔记: all notes of the book of the extras "bookId" and "bookName", one tab per note type.
 */
public class BookNoteActivity extends BaseActivity implements View.OnClickListener {

    TabLayout tablayout;
    ViewPager viewpager;

    /**
     * titles[i] labels the page built from types[i], so both arrays must keep the same order and
     * length; getTabAt(i) has a tab only for each page the adapter made.
     */
    private String[] titles = {"全部", "文字", "语音", "图文"};
    /** The "type" of /notes/type_list for each tab: "0" all, "1" text, "2" voice, "3" picture. */
    private String[] types = {"0", "1", "2", "3"};
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_book_note;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("bookName"));
        tablayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);

        // Each fragment gets its own Bundle with the same bookId; a missing extra passes null to
        // every tab.
        for (String type : types) {
            Bundle bundle = new Bundle();
            bundle.putString("bookId", getIntent().getStringExtra("bookId"));
            bundle.putString("type", type);
            BookAllNoteFragment fragment = new BookAllNoteFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        viewpager.setAdapter(new FmViewPagerAdapter(fragments, getSupportFragmentManager()));
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles are set after it.
        tablayout.setupWithViewPager(viewpager);
        // A limit equal to the page count (4) keeps every page alive once created, so going back
        // to a tab does not build its list again.
        viewpager.setOffscreenPageLimit(fragments.size());
        for (int i = 0; i < titles.length; i++) {
            tablayout.getTabAt(i).setText(titles[i]);
        }
        // MODE_FIXED spreads the four tabs over the full width instead of letting them scroll.
        tablayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
