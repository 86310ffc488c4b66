/*
 * Shows a paged list of the user's points records, fetched by POST from
 * /myaction/integral_details, with pull-to-refresh and load-more at the end of the list. The page
 * field is shared state: onRefresh resets it to 0, onLoadMoreRequested raises it by one, and
 * getIntegralData sends its current value and steps it back if the request fails. Each successful
 * page goes to initRecDataUi. That method builds the adapter on first use, replaces the rows on
 * page 0 and appends them on later pages. It then decides whether more pages may follow and
 * whether to show the no-data panel.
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
import com.cysarix.dushu.ui.adapter.me.IntegralListAdapter;
import com.cysarix.dushu.ui.bean.IntegralBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
* 积分详情页面
* */
public class IntegralInfoActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    RecyclerView rcv_jifen_list;
    IntegralListAdapter mIntegralListAdapter;
    /**
     * Holds every page loaded so far. It is cleared and refilled when page 0 arrives and grows
     * with each later page.
     */
    List<IntegralBean.ResultBean.IntegralsBean> mDatas = new ArrayList<>();
    SwipeRefreshLayout swipe;
    LinearLayout ll_no_data_ui;
    /**
     * Zero-based page number sent with each request; it starts at 0 so initData loads the first
     * page.
     */
    int page = 0;


    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        rcv_jifen_list = (RecyclerView) findViewById(R.id.rcv_jifen_list);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        ll_no_data_ui = (LinearLayout) findViewById(R.id.ll_no_data_ui);
        swipe.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        getIntegralData();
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
    * 获取用户积分数据
    * */
    public void getIntegralData() {
        Map<String, Object> map = new HashMap<>();
        // The page goes as a string, so page 2 is sent as "2".
        map.put("page", page + "");
        NovateUtils.getInstance().Post(mContext, "/myaction/integral_details", map, new NovateUtils.setRequestReturn<IntegralBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
                // Load-more raises page before the request, so a failed page is stepped back and
                // the footer marked failed; a tap on it asks for the same page again. Page never
                // drops below 0.
                if (page > 0) {
                    page--;
                    mIntegralListAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(IntegralBean bean) {
                swipe.setRefreshing(false);
                // A code of 0 marks success; any other code shows the server's message instead of
                // rows.
                if (bean.getCode() == 0) {
                    initRecDataUi(bean.getResult().getIntegrals());
                } else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                    // A non-zero code is handled for paging the same way as a network error.
                    if (page > 0) {
                        page--;
                        mIntegralListAdapter.loadMoreFail();
                    }
                }
            }
        });
    }


    /**
     * The parameter shadows the field: plain mDatas is the page just received, while this.mDatas
     * is the whole list shown.
     */
    private void initRecDataUi(List<IntegralBean.ResultBean.IntegralsBean> mDatas) {
        // The adapter and its load-more listener are set up once, on the first successful
        // response, not in findViews.
        if (mIntegralListAdapter == null) {
            mIntegralListAdapter = new IntegralListAdapter();
            rcv_jifen_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_jifen_list.setAdapter(mIntegralListAdapter);
            mIntegralListAdapter.setOnLoadMoreListener(this, rcv_jifen_list);
            mIntegralListAdapter.disableLoadMoreIfNotFullPage();
        }
        // Page 0 comes from the first load or a pull-to-refresh, so the old rows are dropped
        // before the new ones are set.
        if (page == 0) {
            this.mDatas.clear();
            this.mDatas.addAll(mDatas);
            mIntegralListAdapter.setNewData(this.mDatas);
        } else {
            this.mDatas.addAll(mDatas);
            mIntegralListAdapter.notifyDataSetChanged();
        }

        // This tests the received page, not the whole list. With 10 or more rows (e.g. 10) another
        // page may follow, so the footer is made ready again. With 9 or fewer (e.g. 7) loading is
        // ended.
        if (mDatas.size() > 9) {
            mIntegralListAdapter.loadMoreComplete();
        } else {
            mIntegralListAdapter.loadMoreEnd();
        }
        // This tests the whole list, so an empty later page does not show the no-data panel while
        // earlier rows remain.
        if (this.mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }


    /*
    * 页面刷新直接网络请求
    * */
    @Override
    public void onRefresh() {
        // Going back to page 0 makes initRecDataUi replace the list rather than append to it.
        page = 0;
        getIntegralData();
    }

    /*
    * 加载更多直接网络请求
    * */
    @Override
    public void onLoadMoreRequested() {
        // Page is raised before the request so that the failure handlers can step it back to the
        // last page that loaded.
        page += 1;
        mIntegralListAdapter.setEnableLoadMore(true);
        getIntegralData();
    }

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_integral_info_list;
    }
}
