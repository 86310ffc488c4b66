/*
 * Shows, in a four-column grid, the book list of the user whose id arrives in the intent extra
 * "userId", fetched one page at a time from "/friendList/friend_book_list". initData asks for page
 * 0. Pull-to-refresh resets page to 0, and the adapter's load-more footer raises it by one; both
 * then call the same request method. The shared page field tells initRecDataUi whether a response
 * replaces the list or is appended to it, and the response callbacks roll it back when a load-more
 * fails. The grid and its adapter are built on the first successful response.
 */
package com.cysarix.dushu.ui.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.me.FriendsBookAdapter;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;
import com.cysarix.dushu.utils.SpacesItemDecorationAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsBookActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    RecyclerView rcv_book_list;
    SwipeRefreshLayout swipe;
    LinearLayout ll_no_data_ui;

    /**
     * Stays null until the first successful response. The failure paths only touch it when page >
     * 0, and page can only grow through onLoadMoreRequested, which this adapter registers, so by
     * then it exists.
     */
    FriendsBookAdapter mFriendsBookAdapter;
    List<ReadingBookListBean.ResultBean.BookListBean> mDatas = new ArrayList<>();
    /**
     * Zero-based page index sent to the server as a string; 0 means the response replaces the list
     * instead of extending it.
     */
    int page = 0;


    @Override
    protected int setLayoutRes() {
        return R.layout.activity_friends_book;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true); //设置黑色字体

        findViewById(R.id.iv_back).setOnClickListener(this);
        rcv_book_list = findViewById(R.id.rcv_book_list);
        swipe = findViewById(R.id.swipe);
        ll_no_data_ui = findViewById(R.id.ll_no_data_ui);
        swipe.setOnRefreshListener(this);
    }


    @Override
    protected void initData() {
        getFriend_reading_book();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    public void getFriend_reading_book() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page + "");
        // The id of the user whose books are listed; the friends list puts it in the intent when a
        // row's child view is tapped.
        params.put("userId", getIntent().getStringExtra("userId"));
        NovateUtils.getInstance().Post(mContext, "/friendList/friend_book_list", params, new NovateUtils.setRequestReturn<ReadingBookListBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
                // A failed load-more steps page back and marks the footer failed, so a tap on it
                // asks for the same page again.
                if (page > 0) {
                    page--;
                    mFriendsBookAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(ReadingBookListBean mData) {
                swipe.setRefreshing(false);
                // Only code 0 counts as success; any other code shows the server message and is
                // handled like a network failure for paging.
                if (mData.getCode() == 0) {
                    initRecDataUi(mData.getResult().getReadingBook());
                } else {
                    ToastUtils.Toast(mContext, mData.getMsg());
                    if (page > 0) {
                        page--;
                        mFriendsBookAdapter.loadMoreFail();
                    }
                }
            }
        });
    }


    private void initRecDataUi(List<ReadingBookListBean.ResultBean.BookListBean> bookList) {
        // Runs once, so the layout manager, the spacing decoration and the load-more listener are
        // not added again on later pages.
        if (mFriendsBookAdapter == null) {
            mFriendsBookAdapter = new FriendsBookAdapter();
            rcv_book_list.setLayoutManager(new GridLayoutManager(mContext, 4));
            rcv_book_list.addItemDecoration(new SpacesItemDecorationAll(20));
            rcv_book_list.setAdapter(mFriendsBookAdapter);

            mFriendsBookAdapter.setOnLoadMoreListener(this, rcv_book_list);
            // Called right after the empty adapter is attached, before any rows are set.
            mFriendsBookAdapter.disableLoadMoreIfNotFullPage();
        }


        // Page 0 (first load or refresh) clears the old rows before adding. Later pages are
        // appended to mDatas, and the adapter is told to redraw.
        if (page == 0) {
            mDatas.clear();
            mDatas.addAll(bookList);
            mFriendsBookAdapter.setNewData(mDatas);
        } else {
            mDatas.addAll(bookList);
            mFriendsBookAdapter.notifyDataSetChanged();
        }

        // A page with 24 or more books keeps load-more open; fewer ends it. For example, 24 books
        // leave the footer ready to ask for the next page, while 10 books show the end-of-list
        // footer.
        if (bookList.size() > 23) {
            mFriendsBookAdapter.loadMoreComplete();
        } else {
            mFriendsBookAdapter.loadMoreEnd();
        }

        // The empty-state layout shows only when no books are held at all, for example when page 0
        // comes back empty.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh() {
        // Resetting to 0 makes the response replace the rows instead of appending.
        page = 0;
        getFriend_reading_book();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request goes out, so the callbacks can lower it again on
        // failure.
        page++;
        mFriendsBookAdapter.setEnableLoadMore(true);
        getFriend_reading_book();
    }


}
