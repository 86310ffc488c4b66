/*
 * Shows the signed-in user's reading plans in a paged list with pull-to-refresh and load-more,
 * fetched by POST from "/new_reading_program/my_plan_list". The field newPlanPage is shared by the
 * whole flow: refreshes and events reset it to 0, load-more raises it, and failed load-mores lower
 * it again. The first successful response builds the adapter in initUiListData, and later
 * responses replace or extend the same mDatas list. A long press asks before deleting a plan
 * through delete_plan. A tap opens AddPlanActivity_2 with request code 101, and a RESULT_OK reply
 * removes the row at the returned index.
 */
package com.cysarix.dushu.ui.fragment.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PlanPopupWindow;
import com.evletor.library.widget.PromptDialog;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.activity.plan.AddPlanActivity_2;
import com.cysarix.dushu.ui.adapter.plan.MyPlanAdapter;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.PlanListBean_2;
import com.cysarix.dushu.utils.RangerEvent;
import com.cysarix.dushu.utils.SpacesItemDecorationTop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPlanFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Stays null until the first successful response reaches initUiListData, which creates it
     * together with mDatas.
     */
    MyPlanAdapter mMyPlanAdapter;
    RecyclerView rcv_me_plan_list;
    SwipeRefreshLayout swipe;
    /**
     * Zero-based page number sent as "page". 0 makes initUiListData clear the rows before adding,
     * and a higher value appends.
     */
    int newPlanPage = 0;
    /**
     * The list passed to the adapter through setNewData. This class changes it in place and then
     * calls notifyDataSetChanged.
     */
    List<PlanListBean_2.ResultBean.PlansBean> mDatas;
    LinearLayout ll_no_data_ui;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_my_plan;
    }

    @Override
    protected void findViews(View parentView, Bundle savedInstanceState) {
        // Registration lets onEventMainThread receive events, and onDestroy undoes it.
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        parentView.findViewById(R.id.iv_add_plan).setOnClickListener(this);
        rcv_me_plan_list = parentView.findViewById(R.id.rcv_me_plan_list);
        swipe = parentView.findViewById(R.id.swipe);
        ll_no_data_ui = parentView.findViewById(R.id.ll_no_data_ui);
        // Pulling the list down calls onRefresh.
        swipe.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // Starts from page 0 and turns swipe back on, because the prepend branch of initUiListData
        // can turn it off.
        newPlanPage = 0;
        swipe.setEnabled(true);
        getNewPlanList();
    }

    /**
     * EventBus 接收事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        // Only the types "all", "updateMyPlan" and "endReading" are handled; any other type is
        // ignored. "all" depends on login: logged out clears the list, logged in reloads it.
        if (event.type.equals("all")) {
            if (!isLogin()) {
                // mDatas is null until the first response, so there is nothing to clear then, but
                // the empty-state view is still shown.
                if (mDatas != null) {
                    mDatas.clear();
                    mMyPlanAdapter.notifyDataSetChanged();
                }
                ll_no_data_ui.setVisibility(View.VISIBLE);
                return;
            } else {
                newPlanPage = 0;
                swipe.setEnabled(true);
                getNewPlanList();
            }
        } else if (event.type.equals("updateMyPlan")) {
            newPlanPage = 0;
            swipe.setEnabled(true);
            getNewPlanList();
        } else if (event.type.equals("endReading")) {
            newPlanPage = 0;
            swipe.setEnabled(true);
            getNewPlanList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        //添加新计划
        if (v.getId() == R.id.iv_add_plan) {
            if (isLogin()) {
                // The popup is anchored on the list, and the plan type it reports is forwarded as
                // the "planType" extra.
                PlanPopupWindow mPlanPopupWindow = new PlanPopupWindow(mContext);
                mPlanPopupWindow.show(rcv_me_plan_list);

                mPlanPopupWindow.setOnIsPlanType(new PlanPopupWindow.OnIsPlanType() {
                    @Override
                    public void onPlanType(int type) {
                        Intent intent = new Intent(mContext, AddPlanActivity_2.class);
                        intent.putExtra("planType", type);
                        startActivity(intent);
                    }
                });
            } else {
                // Logged-out users get a login prompt instead of the popup.
                toLoginPopu();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Page 0 makes initUiListData replace the current rows rather than append to them.
        newPlanPage = 0;
        getNewPlanList();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request is sent, and the callbacks lower it on failure.
        // Example: page 2 fails, newPlanPage goes back to 1, and the next retry asks for 2 again.
        newPlanPage++;
        getNewPlanList();
        // Runs right after the request is sent, before any response arrives. The response later
        // settles the footer with loadMoreComplete, loadMoreEnd or loadMoreFail.
        mMyPlanAdapter.setEnableLoadMore(true);
    }

    private void toLoginPopu() {
        new PromptDialog(mContext, "是否去登录？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String editString, int p) {
                // Only p == 1 opens the login screen; any other value does nothing here.
                if (p == 1) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        }).showDialog();
    }


    private void getNewPlanList() {
        Map<String, Object> params = new HashMap<>();
        // The page number is sent as a string.
        params.put("page", newPlanPage + "");
        NovateUtils.getInstance().Post(mContext,
                "/new_reading_program/my_plan_list", params, new NovateUtils.setRequestReturn<PlanListBean_2>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, e.getMessage());
                        // The refresh spinner is stopped on failure as well as on success.
                        swipe.setRefreshing(false);
                        // Undoes the increment from onLoadMoreRequested so the footer's retry asks
                        // for the same page again. Page 0 is a refresh and has no load-more footer
                        // to reset.
                        if (newPlanPage > 0) {
                            newPlanPage--;
                            mMyPlanAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccee(PlanListBean_2 mBean) {
                        swipe.setRefreshing(false);
                        // A nonzero code leaves the list as it was; on a load-more it fails as
                        // onError does.
                        if (mBean.getCode() == 0) {
                            // Always passes false, so results take the replace-or-append branch.
                            initUiListData(mBean.getResult().getPlans(), false);
                        } else if (newPlanPage > 0) {
                            newPlanPage--;
                            mMyPlanAdapter.loadMoreFail();
                        }
                    }
                });
    }

    private void delete_plan(final int index) {
        Map<String, Object> params = new HashMap<>();
        // The planId is read from the row at index when the request is built, and the same index
        // is removed on success.
        params.put("planId", mDatas.get(index).getPlanId());
        NovateUtils.getInstance().Post(mContext,
                "/new_reading_program/delete_plan", params, new NovateUtils.setRequestReturn<BaseBean>() {
                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        ToastUtils.Toast(mContext, e.getMessage());
                    }

                    @Override
                    public void onSuccee(BaseBean mBean) {
                        if (mBean.getCode() == 0) {
                            // The argument is an int, so List.remove(int) removes by position, not
                            // by value.
                            mDatas.remove(index);
                            mMyPlanAdapter.notifyDataSetChanged();
                            if (mDatas.size() == 0) {
                                ll_no_data_ui.setVisibility(View.VISIBLE);
                            }
                            ToastUtils.Toast(mContext, "删除成功");
                        } else {
                            ToastUtils.Toast(mContext, mBean.getMsg());
                        }
                    }
                });
    }

    private void initUiListData(List<PlanListBean_2.ResultBean.PlansBean> data, boolean prepend) {
        // On first use this branch builds and wires the adapter. It calls neither loadMoreComplete
        // nor loadMoreEnd; disableLoadMoreIfNotFullPage turns the footer off when the first page
        // does not fill the screen.
        if (mMyPlanAdapter == null) {
            mMyPlanAdapter = new MyPlanAdapter();
            rcv_me_plan_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_me_plan_list.addItemDecoration(new SpacesItemDecorationTop(30));
            rcv_me_plan_list.setAdapter(mMyPlanAdapter);
            // mDatas becomes the response's own list object.
            mDatas = data;
            mMyPlanAdapter.setNewData(mDatas);
            mMyPlanAdapter.setOnLoadMoreListener(this, rcv_me_plan_list);
            mMyPlanAdapter.disableLoadMoreIfNotFullPage();
            mMyPlanAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    initDialog(position);
                    // Returning true consumes the long press so it does not also fire onItemClick.
                    return true;
                }
            });
            mMyPlanAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(mContext, AddPlanActivity_2.class);
                    intent.putExtra("isUpdate", true);
                    // The position is passed as "planIndex", and onActivityResult reads it back to
                    // know which row to remove.
                    intent.putExtra("planId", mDatas.get(position).getPlanId());
                    intent.putExtra("planIndex", position);
                    intent.putExtra("bean", mDatas.get(position));
                    // Request code 101 is the one onActivityResult checks.
                    startActivityForResult(intent, 101);
                }
            });
        } else {
            // With prepend set, the new rows go to the top of the list, and a batch of fewer than 10
            // turns off pull-to-refresh.
            if (prepend) {
                if (data.size() < 10) {
                    swipe.setEnabled(false);
                }
                mDatas.addAll(0, data);
                mMyPlanAdapter.notifyDataSetChanged();
            } else {
                // A batch of 10 rows or more is taken as a full page, so more may follow. Example:
                // 12 rows calls loadMoreComplete, while 7 rows calls loadMoreEnd and hides further
                // loading.
                if (data.size() > 9) {
                    mMyPlanAdapter.loadMoreComplete();
                } else {
                    mMyPlanAdapter.loadMoreEnd();
                }
                // Page 0 replaces the existing rows; later pages are appended after them.
                if (newPlanPage == 0) {
                    mDatas.clear();
                }
                mDatas.addAll(data);
                mMyPlanAdapter.notifyDataSetChanged();
            }
        }


        // The empty-state view is shown whenever the list ends up empty and hidden otherwise, on
        // both branches.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }

    private void initDialog(final int index) {
        new PromptDialog(mContext, "是否删除该条计划？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String editString, int p) {
                if (p == 1) {
                    // The delete request is only sent after the user confirms.
                    delete_plan(index);
                }
            }
        }).showDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {//resultCode为回传的标记
            if (requestCode == 101) {
                // Removes the row at the returned "planIndex" by position, and falls back to row 0
                // when the extra is absent.
                mDatas.remove(data.getIntExtra("planIndex", 0));
                mMyPlanAdapter.notifyDataSetChanged();
                if (mDatas.size() == 0) {
                    ll_no_data_ui.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
