/*
 * Shows a paged list of messages from /home_page/message_list, with pull-to-refresh and load-more.
 * The page field is the shared cursor: onRefresh sets it to 0, and onLoadMoreRequested increments
 * it before calling getMessageListData. getMessageListData posts page and hands the returned
 * messages to initRecDataUi. Page 0 replaces the list and later pages are appended to it. A failed
 * later page decrements the counter again.
 */
package com.cysarix.dushu.ui.activity.home;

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
import com.cysarix.dushu.ui.adapter.home.NewMsgAdapter;
import com.cysarix.dushu.ui.bean.NewMsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：最新消息列表
 */
public class NewMsgActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    RecyclerView rcv_new_msg_list;
    SwipeRefreshLayout swipe;
    NewMsgAdapter mNewMsgAdapter;
    /**
     * Backing list given to the adapter through setNewData. Appending to it and calling
     * notifyDataSetChanged is how later pages appear.
     */
    List<NewMsgBean.ResultBean.MessagesBean> mDatas = new ArrayList<>();
    /**
     * Zero-based number of the page most recently requested.
     */
    int page;
    LinearLayout ll_no_data_ui;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_new_msg;
    }


    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(NewMsgActivity.this, false);
        StatusBarUtil.setStatusBarColor(NewMsgActivity.this, R.color.mainColor);
        findViewById(R.id.iv_back).setOnClickListener(this);
        page = 0;
        rcv_new_msg_list = findViewById(R.id.rcv_new_msg_list);
        swipe = findViewById(R.id.swipe);
        ll_no_data_ui = findViewById(R.id.ll_no_data_ui);
        swipe.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        getMessageListData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Posts page as a string. Whether the request fails or succeeds, the refresh spinner is
     * stopped first. A failure on page 0 only shows a toast, because there is no earlier page to
     * step back to.
     */
    public void getMessageListData(){
        Map<String, Object> map = new HashMap<>();
        map.put("page", "" + page);
        NovateUtils.getInstance().Post(mContext, "/home_page/message_list", map, new NovateUtils.setRequestReturn<NewMsgBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
                // A failed load-more steps the page back and its footer offers a retry, so a tap
                // requests the same page again.
                if (page > 0){
                    page --;
                    mNewMsgAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(NewMsgBean bean) {
                swipe.setRefreshing(false);
                if (bean.getCode() == 0){
                    initRecDataUi(bean.getResult().getMessages());
                }else {
                    ToastUtils.Toast(mContext, bean.getMsg());
                    if (page > 0){
                        page --;
                        mNewMsgAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private void initRecDataUi(List<NewMsgBean.ResultBean.MessagesBean> data) {
        // The adapter is created on the first successful response, so load-more cannot be
        // requested before any data has arrived.
        if (mNewMsgAdapter == null) {
            mNewMsgAdapter = new NewMsgAdapter();
            rcv_new_msg_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_new_msg_list.setAdapter(mNewMsgAdapter);
            mNewMsgAdapter.setOnLoadMoreListener(this, rcv_new_msg_list);
            // Load-more is switched off when the first page does not fill the screen, so a short
            // list does not trigger extra requests.
            mNewMsgAdapter.disableLoadMoreIfNotFullPage();
        }
        //第一次加载页数
        if (page == 0) {
            mDatas.clear();
            mDatas.addAll(data);
            mNewMsgAdapter.setNewData(mDatas);
        } else {
            //下一页刷出数据
            mDatas.addAll(data);
            mNewMsgAdapter.notifyDataSetChanged();
        }
        // A page with more than 9 items counts as full and leaves load-more available. With 9 or
        // fewer the list is marked as ended. For example, 10 items allow another request, while 6
        // show the end footer.
        if (data.size() > 9) {
            mNewMsgAdapter.loadMoreComplete();
        } else {
            //加载完毕
            mNewMsgAdapter.loadMoreEnd();
        }
        // The empty view is shown only when no message has been loaded at all.
        if (mDatas.size()==0){
            ll_no_data_ui.setVisibility(View.VISIBLE);
        }else {
            ll_no_data_ui.setVisibility(View.GONE);
        }


    }

    @Override
    public void onRefresh() {
        // Resetting page to 0 makes the next response replace the list instead of being appended
        // to it.
        page = 0;
        getMessageListData();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request. If that request fails, getMessageListData steps
        // it back.
        page++;
        mNewMsgAdapter.setEnableLoadMore(true);
        getMessageListData();
    }
}
