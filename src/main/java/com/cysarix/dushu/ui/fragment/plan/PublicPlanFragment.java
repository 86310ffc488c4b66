/*
 * Shows two paged lists of public plans in one screen: every public plan, and the plans the user
 * has joined. Two tab buttons switch between them, and the lists share one empty view. Taps,
 * pull-to-refresh, load-more and bus events reset or advance a page counter, then POST for that
 * page. Each response goes to the matching init…DadaUi method, which builds the adapter on first
 * use, replaces or appends rows, and picks which view is visible. isPublic is the shared state
 * that decides which list refresh, load-more and the "all" event act on.
 */
package com.cysarix.dushu.ui.fragment.plan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.activity.login.LoginActivity;
import com.cysarix.dushu.ui.adapter.plan.MeToPublicPlanAdapter;
import com.cysarix.dushu.ui.adapter.plan.PublicPlanAdapter;
import com.cysarix.dushu.ui.bean.AllPublicPlanBean;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.utils.RangerEvent;
import com.cysarix.dushu.utils.SpacesItemDecorationTop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicPlanFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    RecyclerView rcv_all_plan, rcv_me_to_plan;
    LinearLayout ll_no_data_ui, ll_all_plan_but, ll_meto_plan_but;
    ImageView iv_all_img, iv_meto_img;
    TextView tv_all_text, tv_meto_text;
    SwipeRefreshLayout swipe;

    /**
     * Zero-based page index for each list, sent as a string. Each list has its own counter, so
     * paging one tab does not move the other; 0 means the next answer replaces the list instead of
     * extending it.
     */
    int mPublicPage = 0, mMePage = 0;
    /**
     * Decides which list onRefresh, onLoadMore and the bus event work on. It starts true to match
     * the first fetch in initData.
     */
    boolean isPublic = true;//公共计划UI
    /**
     * Each field holds the list object from the page-0 answer, which is also handed to its adapter
     * with setNewData. Later pages are added to the field and followed by notifyDataSetChanged,
     * and click positions index into it, so the field and the adapter must describe the same rows.
     */
    List<AllPublicPlanBean.ResultBean.PublicPlansBean> mPublicPlanDatas, mMePlanDatas;
    PublicPlanAdapter allPlanAdapter;
    MeToPublicPlanAdapter meToPlanAdapter;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_public_plan;
    }

    @Override
    protected void findViews(View parent, Bundle savedInstanceState) {
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rcv_all_plan = parent.findViewById(R.id.rcv_all_plan);
        rcv_me_to_plan = parent.findViewById(R.id.rcv_me_to_plan);
        ll_all_plan_but = parent.findViewById(R.id.ll_all_plan_but);
        ll_meto_plan_but = parent.findViewById(R.id.ll_meto_plan_but);
        iv_all_img = parent.findViewById(R.id.iv_all_img);
        iv_meto_img = parent.findViewById(R.id.iv_meto_img);
        tv_all_text = parent.findViewById(R.id.tv_all_text);
        tv_meto_text = parent.findViewById(R.id.tv_meto_text);
        ll_no_data_ui = parent.findViewById(R.id.ll_no_data_ui);
        swipe = parent.findViewById(R.id.swipe);


        ll_all_plan_but.setOnClickListener(this);
        ll_meto_plan_but.setOnClickListener(this);
        swipe.setOnRefreshListener(this);


        // Both lists stay hidden behind the empty view until the first answer arrives and decides
        // what to show.
        rcv_me_to_plan.setVisibility(View.GONE);
        rcv_all_plan.setVisibility(View.GONE);
        ll_no_data_ui.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        // The first load asks for page 0 of all plans, which agrees with isPublic starting true.
        get_all_public_plan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all_plan_but://公共计划
                // isPublic is set before setButColor because the reload it starts, and any later
                // refresh or load-more, reads this field.
                isPublic = true;
                setButColor(true);
                break;
            case R.id.ll_meto_plan_but://参与计划
                isPublic = false;
                setButColor(false);
                break;
        }
    }


    /**
     * @param isPublic true,all false,me
     */

    private void setButColor(boolean isPublic) {
        // The selected tab gets bg_but with white text and a white icon tint; the other gets
        // bg_me_yueli with A5B5C4 grey. Each branch also reloads its list from page 0.
        if (isPublic) {
            ll_all_plan_but.setBackground(mContext.getResources().getDrawable(R.drawable.bg_but));
            ll_meto_plan_but.setBackground(mContext.getResources().getDrawable(R.drawable.bg_me_yueli));

            tv_meto_text.setTextColor(mContext.getResources().getColor(R.color.text_A5B5C4));
            tv_all_text.setTextColor(mContext.getResources().getColor(R.color.white));
            iv_meto_img.setColorFilter(Color.parseColor("#A5B5C4"));
            iv_all_img.setColorFilter(Color.parseColor("#ffffff"));
            // Resetting to 0 makes the answer replace the rows instead of adding to whatever the
            // tab held before.
            mPublicPage = 0;
            get_all_public_plan();
        } else {
            ll_all_plan_but.setBackground(mContext.getResources().getDrawable(R.drawable.bg_me_yueli));
            ll_meto_plan_but.setBackground(mContext.getResources().getDrawable(R.drawable.bg_but));

            tv_meto_text.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_all_text.setTextColor(mContext.getResources().getColor(R.color.text_A5B5C4));
            iv_meto_img.setColorFilter(Color.parseColor("#ffffff"));
            iv_all_img.setColorFilter(Color.parseColor("#A5B5C4"));
            // The joined list needs a signed-in user. Without one, no request is sent and only the
            // empty view is shown.
            if (isLogin()) {
                mMePage = 0;
                get_my_join_public_plan();
            } else {
                ll_no_data_ui.setVisibility(View.VISIBLE);
                rcv_me_to_plan.setVisibility(View.GONE);
                rcv_all_plan.setVisibility(View.GONE);
            }
        }

    }

    private void toJoin(final int index) {
        PromptDialog dialog = new PromptDialog(mContext, "是否参与挑战?", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String value, int isConfirm) {
                // Only a value of 1 (confirm) joins; any other value closes the dialog and does
                // nothing.
                switch (isConfirm) {
                    case 1://确定
                        join_public_plan(index);
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    //参与
    private void join_public_plan(final int pos) {
        HashMap<String, Object> params = new HashMap<>();
        // pos is the adapter position from the child click, used directly as an index into
        // mPublicPlanDatas.
        params.put("planId", mPublicPlanDatas.get(pos).getPlanId());
        NovateUtils.getInstance().Post(getContext(), "/public_plan/join_public_plan", params, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean model) {
                // Code 0 is success; any other code shows the server message and leaves the list
                // as it is.
                if (model.getCode() == 0) {
                    Map<String, Object> map = new HashMap<>();
                    // Records one analytics event per successful join under the "gonggong" id.
                    map.put("公共计划", "用户参加公共计划次数");
                    MobclickAgent.onEventObject(mContext, "gonggong", map);
                    ToastUtils.Toast(mContext, "参加成功");
                    // Reloads from page 0 so the joined plan's new state shows. This drops any
                    // later pages already loaded, and the list goes back to one page.
                    mPublicPage = 0;
                    get_all_public_plan();
                } else {
                    ToastUtils.Toast(mContext, model.getMsg());
                }
            }
        });

    }


    private void get_all_public_plan() {
        //获取所有公共计划
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", mPublicPage + "");
        // The answer carries the plans in result.publicPlans; only code 0 changes the list.
        NovateUtils.getInstance().Post(getContext(), "/public_plan/all_public_plan", params, new NovateUtils.setRequestReturn<AllPublicPlanBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
                // The spinner is stopped on failure as well as on success, so a failed
                // pull-to-refresh does not leave it spinning.
                swipe.setRefreshing(false);
                if (mPublicPage > 0) {
                    // This undoes the increment made in onLoadMoreRequested, and the footer offers
                    // a retry that asks for the same page again. The count never drops below 0.
                    mPublicPage--;
                    allPlanAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(AllPublicPlanBean model) {
                swipe.setRefreshing(false);
                // A non-zero code leaves the rows and the page counter unchanged; only the spinner
                // stops.
                if (model.getCode() == 0) {
                    initPublicPlanDadaUi(model.getResult().getPublicPlans());
                }
            }
        });
    }

    private void get_my_join_public_plan() {
        //获取参与的公共计划
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", mMePage + "");
        // Same shape of answer as the all-plans request, but for the signed-in user's joined
        // plans.
        NovateUtils.getInstance().Post(getContext(), "/public_plan/my_join_public_plan", params, new NovateUtils.setRequestReturn<AllPublicPlanBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
                swipe.setRefreshing(false);
                if (mMePage > 0) {
                    // This undoes the increment from onLoadMoreRequested so a retry (the footer's)
                    // asks for the same page; page 0 is left as it is.
                    mMePage--;
                    meToPlanAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccee(AllPublicPlanBean model) {
                swipe.setRefreshing(false);
                // Unlike the all-plans request, a non-zero code here hides both lists and shows
                // the empty view.
                if (model.getCode() == 0) {
                    initMoJoinPublicPlanDadaUi(model.getResult().getPublicPlans());
                } else {
                    ll_no_data_ui.setVisibility(View.VISIBLE);
                    rcv_me_to_plan.setVisibility(View.GONE);
                    rcv_all_plan.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 所有公共计划
     */

    private void initPublicPlanDadaUi(List<AllPublicPlanBean.ResultBean.PublicPlansBean> data) {
        // The adapter, layout manager, spacing and listeners are set up once, on the first
        // successful answer. Later answers reuse them, so the 30 spacing decoration is not added
        // again.
        if (allPlanAdapter == null) {
            allPlanAdapter = new PublicPlanAdapter();
            rcv_all_plan.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_all_plan.addItemDecoration(new SpacesItemDecorationTop(30));
            rcv_all_plan.setAdapter(allPlanAdapter);
            allPlanAdapter.setOnLoadMoreListener(this, rcv_all_plan);
            // Keeps load-more from firing when the first page does not fill the screen, so a short
            // list does not ask for page 1 right away.
            allPlanAdapter.disableLoadMoreIfNotFullPage();
            allPlanAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                    switch (view.getId()) {
                        case R.id.tv_join_plan:
                            // The fast-double-click check drops quick repeat taps, so two join
                            // dialogs do not open for one intent. Users who are not signed in get
                            // the login prompt instead.
                            if (!ButtonUtils.isFastDoubleClick()) {
                                if (isLogin()) {
                                    toJoin(position);
                                } else {
                                    toLoginPopu();
                                }
                            }
                            break;
                    }
                }
            });
        }


        // Page 0 replaces the whole list. Any other page is appended, which is why
        // mPublicPlanDatas must already exist when mPublicPage is above 0.
        if (mPublicPage == 0) {
            mPublicPlanDatas = data;
            allPlanAdapter.setNewData(mPublicPlanDatas);
        } else {
            mPublicPlanDatas.addAll(data);
            allPlanAdapter.notifyDataSetChanged();
        }

        // More than 9 rows counts as a full page, so more may follow. For example, 10 rows leads
        // to loadMoreComplete and the footer can ask for the next page; 7 rows leads to
        // loadMoreEnd and paging stops. If the last page has exactly 10 rows, one more request is
        // needed, which returns 0 rows and ends paging.
        if (data.size() > 9) {
            allPlanAdapter.loadMoreComplete();
        } else {
            allPlanAdapter.loadMoreEnd();
        }

        // The check is on the accumulated list, not this page. An empty later page still leaves
        // earlier rows visible, and only an empty page 0 shows the empty view.
        if (mPublicPlanDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
            rcv_me_to_plan.setVisibility(View.GONE);
            rcv_all_plan.setVisibility(View.GONE);
        } else {
            rcv_me_to_plan.setVisibility(View.GONE);
            rcv_all_plan.setVisibility(View.VISIBLE);
            ll_no_data_ui.setVisibility(View.GONE);
        }

    }


    /**
     * 参与
     */

    private void initMoJoinPublicPlanDadaUi(List<AllPublicPlanBean.ResultBean.PublicPlansBean> data) {
        if (meToPlanAdapter == null) {
            meToPlanAdapter = new MeToPublicPlanAdapter();
            rcv_me_to_plan.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_me_to_plan.addItemDecoration(new SpacesItemDecorationTop(30));
            rcv_me_to_plan.setAdapter(meToPlanAdapter);
            meToPlanAdapter.setOnLoadMoreListener(this, rcv_me_to_plan);
            // Same first-page guard as the all-plans list. Rows here are removed by long press,
            // not by a child button.
            meToPlanAdapter.disableLoadMoreIfNotFullPage();
            meToPlanAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    // Opens the delete confirmation for that row. Returning false reports the long
                    // press as not consumed.
                    toDelPopu(position);
                    return false;
                }
            });
        }


        // Page 0 replaces the joined rows and later pages append, mirroring the all-plans list.
        if (mMePage == 0) {
            mMePlanDatas = data;
            meToPlanAdapter.setNewData(mMePlanDatas);
        } else {
            mMePlanDatas.addAll(data);
            meToPlanAdapter.notifyDataSetChanged();
        }

        // Uses the same threshold of more than 9 rows to decide whether another joined page may
        // exist.
        if (data.size() > 9) {
            meToPlanAdapter.loadMoreComplete();
        } else {
            meToPlanAdapter.loadMoreEnd();
        }

        // Shows the joined list only when it holds rows. The all-plans list is hidden either way,
        // because only one tab's list is visible at a time.
        if (mMePlanDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
            rcv_me_to_plan.setVisibility(View.GONE);
            rcv_all_plan.setVisibility(View.GONE);
        } else {
            rcv_me_to_plan.setVisibility(View.VISIBLE);
            rcv_all_plan.setVisibility(View.GONE);
            ll_no_data_ui.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on the main thread because it touches adapters and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        // Only the "all" type is handled. It empties both lists and reloads the one shown from
        // page 0 (its answer sets what shows); the other reloads when its tab is chosen.
        if (event.type.equals("all")) {
            // The list is non-null only after a successful first load, and the adapter is created
            // before it, so the null check also guards the adapter call.
            if (mPublicPlanDatas != null) {
                mPublicPlanDatas.clear();
                allPlanAdapter.notifyDataSetChanged();
            }
            mPublicPage = 0;
            if (isPublic)
                get_all_public_plan();
            mMePage = 0;
            if (mMePlanDatas != null) {
                mMePlanDatas.clear();
                meToPlanAdapter.notifyDataSetChanged();
            }
            if (!isPublic)
                get_my_join_public_plan();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops bus events from reaching a destroyed fragment whose views and
        // adapters are no longer in use.
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRefresh() {
        // Only the visible list is reset to page 0 and refetched; the other keeps its rows and
        // counter.
        if (isPublic) {
            mPublicPage = 0;
            get_all_public_plan();
        } else {
            mMePage = 0;
            get_my_join_public_plan();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (isPublic) {
            // The counter moves forward before the request so the fetch asks for the next page;
            // the request's failure path moves it back. For example, if page 1 is loaded, this
            // asks for 2.
            mPublicPage++;
            allPlanAdapter.setEnableLoadMore(true);
            get_all_public_plan();
        } else {
            mMePage++;
            meToPlanAdapter.setEnableLoadMore(true);
            get_my_join_public_plan();
        }

    }

    /**
     * Shown when someone who is not signed in taps join. Confirming only opens LoginActivity.
     */
    private void toLoginPopu() {

        PromptDialog dialog = new PromptDialog(mContext, "是否去登录？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String value, int isConfirm) {
                switch (isConfirm) {
                    case 1://确定
                        startActivity(new Intent(mContext, LoginActivity.class));
                        break;
                }
            }
        });
        dialog.showDialog();
    }


    private void toDelPopu(final int index) {

        // A confirm value of 1 deletes the plan at this row; any other value leaves it alone.
        PromptDialog dialog = new PromptDialog(mContext, "是否删除挑战计划？", new PromptDialog.OnDialogClickListener() {
            @Override
            public void clickListener(String value, int isConfirm) {
                switch (isConfirm) {
                    case 1://确定
                        del_plan(index);
                        break;
                }
            }
        });
        dialog.showDialog();
    }


    /**
     * Deletes by the row's p_id. On success, the row is removed locally instead of refetching, so
     * mMePage stays as it was.
     */
    private void del_plan(final int pos) {
        //删除计划
        HashMap<String, Object> params = new HashMap<>();
        params.put("p_id", mMePlanDatas.get(pos).getP_id());
        NovateUtils.getInstance().Post(getContext(), "/public_plan/delete_public_plan", params, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(getContext(), e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean model) {
                if (model.getCode() == 0) {
                    // pos is the long-pressed position taken when the dialog opened, so the list
                    // must not have been reloaded between the press and this answer.
                    mMePlanDatas.remove(pos);
                    meToPlanAdapter.notifyDataSetChanged();
                    // Removing the last row switches to the empty view. Otherwise the list stays
                    // visible with one fewer row.
                    if (mMePlanDatas.size() == 0) {
                        ll_no_data_ui.setVisibility(View.VISIBLE);
                        rcv_me_to_plan.setVisibility(View.GONE);
                        rcv_all_plan.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.Toast(getContext(), model.getMsg());
                }
            }
        });
    }
}
