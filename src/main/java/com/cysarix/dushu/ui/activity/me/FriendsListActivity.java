/*
 * Lists friends' reading notes one page at a time from "/friendList/friend_reading", using the
 * same page, refresh and load-more scheme as the friends' book grid. Tapping a row opens
 * FriendsPlanActivity, and tapping a row's child view opens FriendsBookActivity, each with that
 * row's userId. The add button opens a PlanPopupWindow whose choice picks phone or nickname
 * search. initpopu then builds a full-screen popup: its search button calls findFriends, which
 * fills mUsers, and its submit button sends the selected ids to addFriends. After a successful
 * add, the list reloads from page 0.
 */
package com.cysarix.dushu.ui.activity.me;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseActivity;
import com.evletor.library.utils.ButtonUtils;
import com.evletor.library.utils.StatusBarUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.PlanPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.me.FriendsListAdapter;
import com.cysarix.dushu.ui.adapter.me.PopuFriendsUserAdapter;
import com.cysarix.dushu.ui.bean.BaseBean;
import com.cysarix.dushu.ui.bean.FriendsListBean_2;
import com.cysarix.dushu.ui.bean.FriendsUserBean;
import com.cysarix.dushu.utils.SpacesItemDecorationTop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    RecyclerView rcv_friends_plan_list;
    SwipeRefreshLayout swipe;
    LinearLayout ll_no_data_ui;

    FriendsListAdapter mFriendsListAdapter;
    /**
     * Rows shown by the adapter; item click positions index straight into this list.
     */
    List<FriendsListBean_2.ResultBean.ReadingNotesBean> mDatas = new ArrayList<>();
    int page = 0;
    /**
     * Users found by the latest search in the open popup. It is null until a search succeeds, and
     * while it is null the submit button does nothing.
     */
    List<FriendsUserBean.ResultBean.UserInfosBean> mUsers;

    /**
     * The popup's views are rebuilt on every initpopu call, so these always refer to the popup
     * most recently built.
     */
    private View prompt_box;
    private PopupWindow popuAddFriends;
    private RecyclerView rcv_popu_friends;
    private PopuFriendsUserAdapter mPopuFriendsUserAdapter;


    @Override
    protected int setLayoutRes() {
        return R.layout.activity_friends_list;
    }

    @Override
    protected void findViews(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.changStatusIconCollor(this, true); //设置黑色字体

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_plan).setOnClickListener(this);

        rcv_friends_plan_list = findViewById(R.id.rcv_friends_plan_list);
        swipe = findViewById(R.id.swipe);
        ll_no_data_ui = findViewById(R.id.ll_no_data_ui);
        swipe.setOnRefreshListener(this);
    }


    @Override
    protected void initData() {
        getFriends();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page timer; onPause ends it with the same page name, so both names
        // must stay equal.
        MobclickAgent.onPageStart("好友读书页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("好友读书页面");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_add_plan:
                // Skips rapid repeat taps so only one choice popup opens.
                if (!ButtonUtils.isFastDoubleClick()) {
                    PlanPopupWindow mPlanPopupWindow = new PlanPopupWindow(mContext);
                    mPlanPopupWindow.setText("手机号添加好友", "昵称添加好友");
                    mPlanPopupWindow.show(rcv_friends_plan_list);

                    // Receives the chosen search type; initpopu and findFriends treat 1 as phone
                    // search and any other value as nickname search.
                    mPlanPopupWindow.setOnIsPlanType(new PlanPopupWindow.OnIsPlanType() {
                        @Override
                        public void onPlanType(int type) {
                            //设置popuwindon 弹出
                            initpopu(type);
                            // initpopu must run first because it creates the PopupWindow assigned
                            // to popuAddFriends; each choice builds a fresh popup.
                            popuAddFriends.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                        }
                    });
                }
                break;

        }
    }


    public void getFriends() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page + "");
        NovateUtils.getInstance().Post(mContext, "/friendList/friend_reading", params, new NovateUtils.setRequestReturn<FriendsListBean_2>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
                swipe.setRefreshing(false);
                // A failed load-more rolls page back and marks the footer failed, so a tap on it
                // asks for the same page again. The guard keeps page at 0 or above when the first
                // page fails.
                if (page > 0) {
                    page--;
                    mFriendsListAdapter.loadMoreFail();
                }

            }

            @Override
            public void onSuccee(FriendsListBean_2 mData) {
                swipe.setRefreshing(false);
                // Only code 0 counts as success; other codes toast the message and roll back a
                // load-more page like a network error.
                if (mData.getCode() == 0) {
                    initRecDataUi(mData.getResult().getReadingNotes());
                } else {
                    ToastUtils.Toast(mContext, mData.getMsg());
                    if (page > 0) {
                        page--;
                        mFriendsListAdapter.loadMoreFail();
                    }
                }
            }
        });
    }


    private void initRecDataUi(List<FriendsListBean_2.ResultBean.ReadingNotesBean> ReadingNotes) {
        // Runs once, so the decoration and listeners are not stacked on later pages.
        if (mFriendsListAdapter == null) {
            mFriendsListAdapter = new FriendsListAdapter();
            rcv_friends_plan_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_friends_plan_list.addItemDecoration(new SpacesItemDecorationTop(30));
            rcv_friends_plan_list.setAdapter(mFriendsListAdapter);

            mFriendsListAdapter.setOnLoadMoreListener(this, rcv_friends_plan_list);
            mFriendsListAdapter.disableLoadMoreIfNotFullPage();

            mFriendsListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(mContext, FriendsPlanActivity.class);
                    // Row tap: opens the friend's plan screen with that row's userId.
                    intent.putExtra("userId", mDatas.get(position).getUserId());
                    startActivity(intent);
                }
            });

            mFriendsListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Child view tap: opens the friend's book grid, which reads the same "userId"
                    // extra.
                    Intent intent = new Intent(mContext, FriendsBookActivity.class);
                    intent.putExtra("userId", mDatas.get(position).getUserId());
                    startActivity(intent);
                }
            });
        }


        // Page 0 replaces the rows; later pages are appended to mDatas and the adapter redraws.
        if (page == 0) {
            mDatas.clear();
            mDatas.addAll(ReadingNotes);
            mFriendsListAdapter.setNewData(mDatas);
        } else {
            mDatas.addAll(ReadingNotes);
            mFriendsListAdapter.notifyDataSetChanged();
        }

        // Ten or more notes keep load-more open; nine or fewer end it. For example, 10 notes let
        // the footer ask for the next page, while 7 notes show the end-of-list footer.
        if (ReadingNotes.size() > 9) {
            mFriendsListAdapter.loadMoreComplete();
        } else {
            mFriendsListAdapter.loadMoreEnd();
        }

        // The empty-state layout shows only when no notes are held at all.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }

    }


    @Override
    public void onRefresh() {
        // Resetting to 0 makes the response replace the rows.
        page = 0;
        getFriends();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request goes out; failures in getFriends lower it again.
        page++;
        mFriendsListAdapter.setEnableLoadMore(true);
        getFriends();
    }


    //初始化添加好友弹窗
    private void initpopu(int isType) {
        // Inflated without a parent because the view becomes a PopupWindow's content, not part of
        // the activity layout.
        prompt_box = getLayoutInflater().inflate(R.layout.popu_add_friends, null);
        // The new popup shows no users, so no earlier search's selections are left to submit.
        mUsers = null;
        // A tap on the backdrop around the content closes the popup.
        prompt_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popuAddFriends.dismiss();
            }
        });
        TextView tv_tijiao = prompt_box.findViewById(R.id.tv_tijiao);
        RelativeLayout rl_toSearch = prompt_box.findViewById(R.id.rl_toSearch);
        rcv_popu_friends = prompt_box.findViewById(R.id.rcv_popu_friends);

        EditText et_new_page = prompt_box.findViewById(R.id.et_new_page);
        // Type 1 sets a numeric keyboard limited to 11 characters; any other type sets a text
        // keyboard limited to 20.
        if (isType == 1) {  //输入手机号
            et_new_page.setHint("输入手机号");
            et_new_page.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            et_new_page.setFilters(filters);
        } else { //输入昵称
            et_new_page.setHint("输入昵称");
            et_new_page.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            et_new_page.setFilters(filters);
        }

        // The empty listener makes the content area clickable, so taps inside it are consumed and
        // do not reach the backdrop listener that dismisses the popup.
        prompt_box.findViewById(R.id.ll_ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rl_toSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field's text at tap time and reuses the type this popup was built
                // with.
                findFriends(et_new_page.getText().toString(), isType);
            }
        });

        tv_tijiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma-separated id string from the selected users and trims the last
                // comma. For example, selected ids 5 and 8 give "5,8," and then "5,8". If nothing
                // is selected, the user gets a prompt and no request is sent.
                if (mUsers != null) {
                    String ids = "";
                    for (int i = 0; i < mUsers.size(); i++) {
                        if (mUsers.get(i).isSelect()) {
                            ids = ids + mUsers.get(i).getUserId() + ",";
                        }
                    }

                    if (TextUtils.isEmpty(ids)) {
                        ToastUtils.Toast(mContext, "请选择好友");
                        return;
                    }

                    addFriends(ids.substring(0, ids.length() - 1));
                }
            }
        });

        // Fills the whole window and is focusable so the text field can take input; the
        // semi-transparent black background (alpha 0x32) dims the screen behind it, and outside
        // touches are allowed.
        popuAddFriends = new PopupWindow(prompt_box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popuAddFriends.setFocusable(true);
        popuAddFriends.setAnimationStyle(R.style.ActionSheetDialogStyle);
        ColorDrawable dw = new ColorDrawable(0x32000000);
        popuAddFriends.setBackgroundDrawable(dw);
        popuAddFriends.setOutsideTouchable(true);

    }


    private void findFriends(String result, int isType) {
        // Phone search: an empty field only shows a prompt; otherwise the server returns a list of
        // matching users.
        if (isType == 1) {
            if (TextUtils.isEmpty(result)) {
                ToastUtils.Toast(mContext, "请输入手机号");
                return;
            }
            HashMap<String, Object> friendsMap = new HashMap<>();
            friendsMap.put("phone", result);
            NovateUtils.getInstance().Post(mContext, "/friendList/phone_get_user", friendsMap, new NovateUtils.setRequestReturn<FriendsUserBean>() {
                @Override
                public void onError(com.tamic.novate.Throwable e) {
                    ToastUtils.Toast(mContext, e.getMessage());
                }

                @Override
                public void onSuccee(FriendsUserBean mData) {
                    if (mData.getCode() == 0) {
                        // Each successful search creates a new adapter, replacing the previous
                        // results and their selections.
                        mPopuFriendsUserAdapter = new PopuFriendsUserAdapter();
                        rcv_popu_friends.setLayoutManager(new LinearLayoutManager(mContext));
                        rcv_popu_friends.setAdapter(mPopuFriendsUserAdapter);

                        // The result list becomes mUsers, so the submit button sees exactly these
                        // users and their selection flags.
                        mUsers = mData.getResult().getUserInfos();
                        mPopuFriendsUserAdapter.setNewData(mUsers);

                        mPopuFriendsUserAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // Users whose type is 1 cannot be toggled; any other type flips
                                // its selected flag and the list redraws.
                                if (mUsers.get(position).getType() != 1) {
                                    if (mUsers.get(position).isSelect()) {
                                        mUsers.get(position).setSelect(false);
                                    } else {
                                        mUsers.get(position).setSelect(true);
                                    }

                                    mPopuFriendsUserAdapter.notifyDataSetChanged();
                                }

                            }
                        });

                    } else {
                        ToastUtils.Toast(mContext, mData.getMsg());
                    }
                }
            });
        } else {
            // Nickname search: an empty field only shows a prompt.
            if (TextUtils.isEmpty(result)) {
                ToastUtils.Toast(mContext, "请输入昵称");
                return;
            }
            HashMap<String, Object> friendsMap = new HashMap<>();
            friendsMap.put("name", result);
            NovateUtils.getInstance().Post(mContext, "/friendList/name_get_user", friendsMap, new NovateUtils.setRequestReturn<FriendsUserBean>() {
                @Override
                public void onError(com.tamic.novate.Throwable e) {
                    ToastUtils.Toast(mContext, e.getMessage());
                }

                @Override
                public void onSuccee(FriendsUserBean mData) {
                    if (mData.getCode() == 0) {
                        mPopuFriendsUserAdapter = new PopuFriendsUserAdapter();
                        rcv_popu_friends.setLayoutManager(new LinearLayoutManager(mContext));
                        rcv_popu_friends.setAdapter(mPopuFriendsUserAdapter);

                        // The server returns a single user's fields here, so they are wrapped into
                        // a one-item list, unselected, letting the same toggle and submit path
                        // serve both search types.
                        mUsers = new ArrayList<>();
                        FriendsUserBean.ResultBean.UserInfosBean userInfosBean = new FriendsUserBean.ResultBean.UserInfosBean();
                        userInfosBean.setSelect(false);
                        userInfosBean.setNickName(mData.getResult().getNickName());
                        userInfosBean.setType(mData.getResult().getType());
                        userInfosBean.setUserId(mData.getResult().getUserId());
                        mUsers.add(userInfosBean);
                        mPopuFriendsUserAdapter.setNewData(mUsers);

                        mPopuFriendsUserAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                if (mUsers.get(position).getType() != 1) {
                                    if (mUsers.get(position).isSelect()) {
                                        mUsers.get(position).setSelect(false);
                                    } else {
                                        mUsers.get(position).setSelect(true);
                                    }

                                    mPopuFriendsUserAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                    } else {
                        ToastUtils.Toast(mContext, mData.getMsg());
                    }
                }
            });
        }

    }


    private void addFriends(String useIds) {
        HashMap<String, Object> friendNoticeMap = new HashMap<>();
        // All selected ids go in one "userId" value as the comma-joined string built in initpopu.
        friendNoticeMap.put("userId", useIds);
        NovateUtils.getInstance().Post(mContext, "/friendList/add_friend", friendNoticeMap, new NovateUtils.setRequestReturn<BaseBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // On a network error only the message is shown, and the popup stays open so the
                // submit can be tried again.
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(BaseBean mData) {
                swipe.setRefreshing(false);
                if (mData.getCode() == 0) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("好友读书", "用户添加好友次数");
                    // The analytics event is recorded only after the server confirms the add.
                    MobclickAgent.onEventObject(mContext, "tianjiahy", eventMap);

                    ToastUtils.Toast(mContext, "添加成功");
                    // Reloads from page 0 so the list replaces its rows with fresh data, then
                    // closes the popup; on a non-zero code the popup stays open.
                    page = 0;
                    getFriends();
                    popuAddFriends.dismiss();

                } else {
                    ToastUtils.Toast(mContext, mData.getMsg());
                }
            }
        });
    }

}
