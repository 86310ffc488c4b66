/*
 * The user's shelf as a four-column grid with pull-to-refresh and load-more. page is the request's
 * page number. onRefresh resets it to 0, onLoadMoreRequested raises it, and onError lowers it
 * again. Each successful answer goes to initListUi, which builds the adapter on first use,
 * replaces or appends the list by page and switches the empty view. A tap on a book opens
 * BuLuBookInfoActivity with its bookId and title.
 */
package com.cysarix.dushu.ui.activity.me;

import android.content.Intent;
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
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.bookshele.BookshelfAdapter;
import com.cysarix.dushu.ui.bean.ReadingBookListBean;
import com.cysarix.dushu.utils.SpacesItemDecorationAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 补录: pick a book of the shelf to log reading time, progress and notes for it after the fact
 * (BuLuBookInfoActivity).
 */
public class BuLuActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    RecyclerView rcv_book_list;
    SwipeRefreshLayout swipe;
    LinearLayout ll_no_data_ui;

    BookshelfAdapter mBookshelfAdapter;
    /**
     * mDatas is the list the adapter shows after setNewData, so appending to it and calling
     * notifyDataSetChanged shows later pages; item clicks read it by position.
     */
    List<ReadingBookListBean.ResultBean.BookListBean> mDatas = new ArrayList<>();
    /**
     * Zero-based page number sent as "page"; 0 means the list starts over.
     */
    int page = 0;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_bulu;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        rcv_book_list = findViewById(R.id.rcv_book_list);
        swipe = findViewById(R.id.swipe);
        ll_no_data_ui = findViewById(R.id.ll_no_data_ui);
        // A pull down calls onRefresh, which reloads from page 0.
        swipe.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        getBookshel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * The shelf, as the bookshelf tab shows it.
     */
    private void getBookshel() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page + "");
        NovateUtils.getInstance().Post(mContext, "/bookrack/recent_reading_record", map, new NovateUtils.setRequestReturn<ReadingBookListBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
                // A failed later page steps page back, so the next load-more asks for the same
                // page again: page 2 fails, page becomes 1, the next request is page 2. A failed
                // page 0 stays 0.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onSuccee(ReadingBookListBean bean) {
                // The refresh spinner stops on every answer, success or not.
                swipe.setRefreshing(false);
                // Only code 0 changes the list; any other code shows the server's msg and keeps
                // what is shown.
                if (bean.getCode() == 0) {
                    initListUi(bean.getResult().getBookList());
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }

    private void initListUi(List<ReadingBookListBean.ResultBean.BookListBean> mList) {
        // The adapter and its load-more listener exist only after the first successful answer, so
        // load-more requests can only come after that.
        if (mBookshelfAdapter == null) {
            mBookshelfAdapter = new BookshelfAdapter();
            rcv_book_list.setLayoutManager(new GridLayoutManager(mContext, 4));
            rcv_book_list.addItemDecoration(new SpacesItemDecorationAll(20));
            rcv_book_list.setAdapter(mBookshelfAdapter);
            mBookshelfAdapter.setOnLoadMoreListener(this, rcv_book_list);
            // When the first page does not fill the screen, no load-more footer is offered.
            mBookshelfAdapter.disableLoadMoreIfNotFullPage();
            mBookshelfAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The double-tap guard keeps one tap from opening the detail screen twice.
                    if (!ButtonUtils.isFastDoubleClick()) {
                        Intent intent = new Intent(mContext, BuLuBookInfoActivity.class);
                        intent.putExtra("bookId", mDatas.get(position).getBookId());
                        intent.putExtra("bookName", mDatas.get(position).getTitle());
                        startActivity(intent);
                    }
                }
            });
        }
        // Page 0 replaces the list, a later page is appended.
        if (page == 0) {
            mDatas.clear();
            mDatas.addAll(mList);
            mBookshelfAdapter.setNewData(mDatas);
        } else {
            mDatas.addAll(mList);
            mBookshelfAdapter.notifyDataSetChanged();
        }
        // The shelf comes 20 books a page: fewer is the last page.
        if (mList.size() > 19) {
            // Example: a page of 20 books gets loadMoreComplete and the next scroll to the end
            // asks for page+1; a page of 7 gets loadMoreEnd and no further page is requested.
            mBookshelfAdapter.loadMoreComplete();
        } else {
            mBookshelfAdapter.loadMoreEnd();
        }
        // The empty view depends on the whole list, so an empty later page keeps the books already
        // shown.
        ll_no_data_ui.setVisibility(mDatas.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        page = 0;
        getBookshel();
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        // Load-more is switched on before the request, as the adapter requires for the next
        // answer.
        mBookshelfAdapter.setEnableLoadMore(true);
        getBookshel();
    }
}
