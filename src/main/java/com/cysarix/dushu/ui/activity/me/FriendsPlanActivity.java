/*
 * Shows another user's reading plans in a paged list with pull-to-refresh and load-more. initData
 * and onRefresh reset the page to 0 and onLoadMoreRequested advances it; each then calls
 * getFriendsPlan. getFriendsPlan posts the page and the userId from the launching intent. Its
 * callback passes the plans to initUiListData, which builds the adapter on the first response and
 * afterwards replaces or appends rows in mDatas. newPlanPage is shared between the request and the
 * response handling, so it must still name the page just requested when the answer arrives.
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
import com.cysarix.dushu.ui.adapter.me.FriendsPlanAdapter;
import com.cysarix.dushu.ui.bean.PlanListBean_2;
import com.cysarix.dushu.utils.SpacesItemDecorationTop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友的新的读书计划
 */
public class FriendsPlanActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    RecyclerView rcv_friends_plan_list;
    SwipeRefreshLayout swipe;
    LinearLayout ll_no_data_ui;
    FriendsPlanAdapter mFriendsPlanAdapter;
    List<PlanListBean_2.ResultBean.PlansBean> mDatas = new ArrayList<>();
    /**
     * Zero-based page index sent with each request; 0 means a refresh, and initUiListData uses it
     * to choose between replacing the rows and appending them.
     */
    int newPlanPage = 0;


    @Override
    protected int setLayoutRes() {
        return R.layout.activity_friends_plan_list;
    }


    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        rcv_friends_plan_list = findViewById(R.id.rcv_friends_plan_list);
        swipe = findViewById(R.id.swipe);
        ll_no_data_ui = findViewById(R.id.ll_no_data_ui);
        swipe.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        newPlanPage = 0;
        swipe.setEnabled(true);
        getFriendsPlan();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void getFriendsPlan() {
        final HashMap map = new HashMap<>();
        map.put("page", "" + newPlanPage);
        // getStringExtra returns null when the intent carries no "userId", and the concatenation
        // then sends the text "null".
        map.put("userId", "" + getIntent().getStringExtra("userId"));
        NovateUtils.getInstance().Post(mContext, "/new_reading_program/friend_plan_list", map, new NovateUtils.setRequestReturn<PlanListBean_2>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
                // Rolls back the page that onLoadMoreRequested advanced and marks the footer
                // failed, so a tap on it asks for the same page again. A page above 0 also means
                // the adapter already exists, because load-more is only registered after it is
                // built.
                if (newPlanPage > 0) {
                    newPlanPage--;
                    mFriendsPlanAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(PlanListBean_2 planListBean) {
                swipe.setRefreshing(false);
                if (planListBean.getCode() == 0) {
                    initUiListData(planListBean.getResult().getPlans(), false);
                } else {
                    ToastUtils.Toast(mContext, planListBean.getMsg());
                    // A response whose code is not 0 is undone the same way as a network error, so
                    // the failed page can be requested again.
                    if (newPlanPage > 0) {
                        newPlanPage--;
                        mFriendsPlanAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private void initUiListData(List<PlanListBean_2.ResultBean.PlansBean> datas, boolean isSerch) {
        if (mFriendsPlanAdapter == null) {
            mFriendsPlanAdapter = new FriendsPlanAdapter();

            rcv_friends_plan_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_friends_plan_list.addItemDecoration(new SpacesItemDecorationTop(30));
            rcv_friends_plan_list.setAdapter(mFriendsPlanAdapter);

            // The first response list becomes the adapter's backing list itself, so later clear
            // and addAll calls on mDatas change what the adapter shows before notifyDataSetChanged
            // redraws it.
            mDatas = datas;
            mFriendsPlanAdapter.setNewData(mDatas);
            mFriendsPlanAdapter.setOnLoadMoreListener(this, rcv_friends_plan_list);
            mFriendsPlanAdapter.disableLoadMoreIfNotFullPage();
        } else {
            if (isSerch) {
                if (datas.size() < 10) {
                    swipe.setEnabled(false);
                }
                mDatas.addAll(0, datas);
                mFriendsPlanAdapter.notifyDataSetChanged();
            } else {
                // A page of 10 or more rows means more may follow: 10 rows completes this load and
                // keeps the footer active, while 7 rows ends load-more.
                if (datas.size() > 9) {
                    mFriendsPlanAdapter.loadMoreComplete();
                } else {
                    mFriendsPlanAdapter.loadMoreEnd();
                }

                // Page 0 here is a refresh after the adapter already exists, so the old rows are
                // dropped first; otherwise the refreshed page would be appended as duplicates.
                if (newPlanPage == 0) {
                    mDatas.clear();
                }
                mDatas.addAll(datas);
                mFriendsPlanAdapter.notifyDataSetChanged();
            }
        }

        // Checked after every branch, so an empty first page and a refresh that returns nothing
        // both show the no-data view.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        newPlanPage = 0;
        getFriendsPlan();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request, and both failure paths step it back.
        newPlanPage++;
        mFriendsPlanAdapter.setEnableLoadMore(true);
        getFriendsPlan();
    }
}
