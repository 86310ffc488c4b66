/*
 * Loads the list of recently read books for the date passed in the launching intent's "date" extra
 * and shows them in a four-column grid. The list is fetched once when data is initialised and
 * again on each pull-to-refresh, and both paths go through the same request. A successful response
 * replaces the whole list rather than appending to it. The refresh spinner is stopped on every
 * outcome. A panel is shown in place of the grid when the list is empty.
 */
package com.cysarix.dushu.ui.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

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

public class ReportBookActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    RecyclerView rcv_book_list;
    SwipeRefreshLayout swipe;
    FriendsBookAdapter mFriendsBookAdapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled on every load.
     */
    List<ReadingBookListBean.ResultBean.BookListBean> mDatas = new ArrayList<>();  //书籍
    LinearLayout ll_no_data_ui;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        rcv_book_list = (RecyclerView) findViewById(R.id.rcv_book_list);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        ll_no_data_ui = (LinearLayout) findViewById(R.id.ll_no_data_ui);
        swipe.setOnRefreshListener(this);
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_report_book;
    }

    @Override
    protected void initData() {
        get_reading_book();

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();

        }
    }

    //最近阅读的书籍列表
    public void get_reading_book() {
        // The only request parameter is the date extra, sent as given, so a missing extra sends a
        // null value.
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("date", getIntent().getStringExtra("date"));
        NovateUtils.getInstance().Post(mContext, "/bookrepot/recent_reading_record", mHashMap, new NovateUtils.setRequestReturn<ReadingBookListBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                swipe.setRefreshing(false);
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(ReadingBookListBean data) {
                // Stopped before the code is checked, so the spinner also stops when the server
                // reports an error.
                swipe.setRefreshing(false);
                if (data.getCode() == 0) {
                    initRecDataUi(data.getResult().getBookList());
                } else {
                    ToastUtils.Toast(mContext, data.getMsg());
                }
            }


        });
    }

    /**
     * Receives the server's book list, shows it, and marks paging as done or not based on its
     * size.
     */
    private void initRecDataUi(List<ReadingBookListBean.ResultBean.BookListBean> bookLists) {
        // Adapter, layout manager and 20-unit spacing are set up only on the first successful
        // load; doing this on every refresh would add a second spacing decoration each time.
        if (mFriendsBookAdapter == null) {
            mFriendsBookAdapter = new FriendsBookAdapter();
            rcv_book_list.setLayoutManager(new GridLayoutManager(mContext, 4));
            rcv_book_list.addItemDecoration(new SpacesItemDecorationAll(20));
            rcv_book_list.setAdapter(mFriendsBookAdapter);
        }
        mDatas.clear();
        mDatas.addAll(bookLists);
        mFriendsBookAdapter.setNewData(mDatas);
        // More than 23 books is taken as a full page, so a result of 24 marks loading complete and
        // 23 or fewer marks the end.
        if (bookLists.size() > 23) {
            mFriendsBookAdapter.loadMoreComplete();
        } else {
            mFriendsBookAdapter.loadMoreEnd();
        }
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh() {
        get_reading_book();
    }
}
