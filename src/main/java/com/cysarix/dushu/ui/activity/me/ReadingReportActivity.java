/*
 * Shows a list fetched by POST from /myaction/book_month with no parameters, and reloads it on
 * pull-down. get_book_month runs on first load and on each refresh. When the code is 0, the result
 * list goes to initRecDataUi, which builds the adapter once, swaps in the new list and toggles the
 * no-data panel. There is no paging, so every response replaces the previous rows.
 */
package com.cysarix.dushu.ui.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.me.ReadingReportAdapter;
import com.cysarix.dushu.ui.bean.BookMonthBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadingReportActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rcv_reoprt_list;
    ReadingReportAdapter mReadingReportAdapter;
    /**
     * Replaced, not appended to, by each successful response.
     */
    List<BookMonthBean.ResultBean> mDatas = new ArrayList<>();
    LinearLayout ll_no_data_ui;
    SwipeRefreshLayout swipe;

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        rcv_reoprt_list = (RecyclerView) findViewById(R.id.rcv_reoprt_list);
        ll_no_data_ui = (LinearLayout) findViewById(R.id.ll_no_data_ui);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        get_book_month();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }
    }

    /*
     * 获取数据
     * */
    public void get_book_month() {
        // An empty parameter map: the request carries no page or filter.
        Map<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/myaction/book_month", map, new NovateUtils.setRequestReturn<BookMonthBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                // The refresh spinner is stopped on every outcome, so a failed pull does not leave
                // it spinning.
                swipe.setRefreshing(false);
            }

            @Override
            public void onSuccee(BookMonthBean bean) {
                swipe.setRefreshing(false);
                // A code of 0 marks success; otherwise the server message is shown and the old
                // rows stay.
                if (bean.getCode() == 0) {
                    initRecDataUi(bean.getResult());
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                }
            }
        });
    }


    private void initRecDataUi(List<BookMonthBean.ResultBean> mDatas) {
        // The layout manager and adapter are attached once, on the first successful response.
        if (mReadingReportAdapter == null) {
            mReadingReportAdapter = new ReadingReportAdapter();
            rcv_reoprt_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_reoprt_list.setAdapter(mReadingReportAdapter);
            mReadingReportAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                }
            });
        }
        // The field now points at the received list, so the adapter and the field share it until
        // the next response.
        this.mDatas = mDatas;
        mReadingReportAdapter.setNewData(this.mDatas);


        // An empty result shows the no-data panel, and any row hides it.
        if (this.mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }

    /*
    * 下拉刷新接口
    * */
    @Override
    public void onRefresh() {
        // A refresh sends the same request as the first load and replaces the whole list.
        get_book_month();
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_reading_reoprt;
    }
}
