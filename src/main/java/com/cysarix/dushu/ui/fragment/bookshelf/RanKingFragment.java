/*
 * Shows a ranking list with four tab TextViews that choose the ranking type, pull-to-refresh, and
 * a header row for the current user's own rank. Every load goes through getRanking_list, which
 * posts the current type field to "/notes/ranking_list". On a code of 0 it hands the list to
 * initRankingUi and fills the user header. The swipe spinner is stopped on both success and error.
 * The fragment registers with EventBus in findViews and unregisters in onDestroy, and an "all"
 * event either resets the screen to a logged-out placeholder or fetches again.
 */
package com.cysarix.dushu.ui.fragment.bookshelf;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.CircleImageView;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.adapter.bookshele.RankingAdapter;
import com.cysarix.dushu.ui.bean.RankingBean;
import com.cysarix.dushu.utils.RangerEvent;
import com.cysarix.dushu.utils.SpacesItemDecorationTop;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RanKingFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipe;
    int page = 0;
    RecyclerView rcv_ranking_list;
    RankingAdapter mRankingAdapter;
    /**
     * Holds the list from the last successful response; initData fetches only while this is null
     * or empty, and the logged-out path clears it.
     */
    List<RankingBean.ResultBean.RankingListBean> mDatas;
    TextView tv_benzhou, tv_benyue, tv_bennian, tv_zongji, tv_num, tv_nickName, tv_ranking_num;
    ImageView iv_ranking_img;
    CircleImageView iv_user_pic;
    LinearLayout ll_no_data_ui;
    /**
     * Ranking type sent as the "type" request parameter; setButColor sets it to 1 to 4 from the
     * tabs, and it starts at 1, so the first load matches the tv_benzhou tab.
     */
    int type = 1;

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            // Needed so onEventMainThread receives events; onDestroy removes this registration.
            EventBus.getDefault().register(this);
        }
        rcv_ranking_list = view.findViewById(R.id.rcv_ranking_list);//榜单列表
        swipe = view.findViewById(R.id.swipe);

        tv_benzhou = view.findViewById(R.id.tv_benzhou);
        tv_benyue = view.findViewById(R.id.tv_benyue);
        tv_bennian = view.findViewById(R.id.tv_bennian);
        tv_zongji = view.findViewById(R.id.tv_zongji);
        tv_num = view.findViewById(R.id.tv_num);
        tv_nickName = view.findViewById(R.id.tv_nickName);
        tv_ranking_num = view.findViewById(R.id.tv_ranking_num);
        iv_ranking_img = view.findViewById(R.id.iv_ranking_img);//前三名榜单
        iv_user_pic = view.findViewById(R.id.iv_user_pic);//用户头像
        ll_no_data_ui = view.findViewById(R.id.ll_no_data_ui);//空页面


        // All four tabs share this fragment's onClick, which dispatches on the view id.
        tv_benzhou.setOnClickListener(this);
        tv_benyue.setOnClickListener(this);
        tv_bennian.setOnClickListener(this);
        tv_zongji.setOnClickListener(this);
        // A pull-down calls onRefresh, which fetches again with whatever type is currently
        // selected.
        swipe.setOnRefreshListener(this);

    }

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_ranking;
    }

    @Override
    protected void initData() {

        // After an empty response mDatas has size 0, so the next initData call requests again;
        // once the list has rows, repeated calls do nothing.
        if (mDatas == null || mDatas.size() == 0) {
            getRanking_list();//获取榜单
        }
    }

    @Override
    public void onClick(View v) {
        // Ids map to types in order: tv_benzhou 1, tv_benyue 2, tv_bennian 3, tv_zongji 4; any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.tv_benzhou:
                setButColor(1);
                break;
            case R.id.tv_benyue:
                setButColor(2);
                break;
            case R.id.tv_bennian:
                setButColor(3);
                break;
            case R.id.tv_zongji:
                setButColor(4);
                break;

        }
    }

    /**
     * Delivered on the main thread because the handler touches views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        // Events with any type other than "all" are ignored.
        if (event.type.equals("all")) {
            if (!isLogin()) {
                // mDatas is only assigned in initRankingUi after the adapter exists, so this null
                // check also keeps mRankingAdapter from being used while null.
                if (mDatas != null) {
                    mDatas.clear();
                    mRankingAdapter.notifyDataSetChanged();
                    ll_no_data_ui.setVisibility(View.VISIBLE);
                }

                // Puts the header into the same shape the success path uses for an unranked user:
                // default avatar resource, blank nickname, "0本", and the text "未上榜" at 14sp with
                // the medal image hidden.
                ImageLoaderUtils.loadCache_2(mContext, "11", iv_user_pic, R.mipmap.img_morentouxian);
                tv_nickName.setText("");
                tv_num.setText("0本");
                iv_ranking_img.setVisibility(View.GONE);
                tv_ranking_num.setVisibility(View.VISIBLE);
                tv_ranking_num.setText("未上榜");
                tv_ranking_num.setTextSize(14);

            } else {
                // When logged in, reloads both the list and the header for the current type.
                getRanking_list();//获取榜单
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findViews, so a destroyed fragment no longer receives
        // events.
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 设置颜色
     *
     * @param i 榜单类型
     */
    private void setButColor(int i) {
        // Must be set before the request, because getRanking_list reads type when it builds the
        // parameters.
        type = i;
        getRanking_list();//获取榜单
        // Each case gives the chosen tab the gradient background and white text, and gives the
        // other three no background and mainColor text; a value outside 1 to 4 still fetches but
        // leaves the styling unchanged.
        switch (i) {
            case 1://点击本周按钮
                tv_benzhou.setBackground(mContext.getResources().getDrawable(R.drawable.bg_zuoyou_jianbian));
                tv_benyue.setBackground(null);
                tv_bennian.setBackground(null);
                tv_zongji.setBackground(null);
                tv_benzhou.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_benyue.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_bennian.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_zongji.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                break;
            case 2://点击本月按钮
                tv_benzhou.setBackground(null);
                tv_benyue.setBackground(mContext.getResources().getDrawable(R.drawable.bg_zuoyou_jianbian));
                tv_bennian.setBackground(null);
                tv_zongji.setBackground(null);
                tv_benzhou.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_benyue.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_bennian.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_zongji.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                break;
            case 3://点击本年按钮
                tv_benzhou.setBackground(null);
                tv_benyue.setBackground(null);
                tv_bennian.setBackground(mContext.getResources().getDrawable(R.drawable.bg_zuoyou_jianbian));
                tv_zongji.setBackground(null);
                tv_benzhou.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_benyue.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_bennian.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_zongji.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                break;
            case 4://点击总计按钮
                tv_benzhou.setBackground(null);
                tv_benyue.setBackground(null);
                tv_bennian.setBackground(null);
                tv_zongji.setBackground(mContext.getResources().getDrawable(R.drawable.bg_zuoyou_jianbian));
                tv_benzhou.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_benyue.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_bennian.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_zongji.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public void onRefresh() {
        getRanking_list();//获取榜单
    }

    /**
     * 获取榜单数据
     */
    private void getRanking_list() {
        HashMap map = new HashMap<>();
        // The type goes out as a string, e.g. type 3 becomes "3".
        map.put("type", type + "");
        NovateUtils.getInstance().Post(getContext(), "/notes/ranking_list", map, new NovateUtils.setRequestReturn<RankingBean>() {
            @Override
            public void onSuccee(RankingBean bean) {
                // Runs before the code check, so a response with a non-zero code also ends the
                // refresh animation.
                swipe.setRefreshing(false);
                // With a non-zero code nothing below runs, and the previous list and header stay
                // on screen.
                if (bean.getCode() == 0) {
                    initRankingUi(bean.getResult().getRankingList());
                    ImageLoaderUtils.loadCache_2(mContext, bean.getResult().getUserMap().getPic(), iv_user_pic, 0);
                    tv_nickName.setText(bean.getResult().getUserMap().getNickname());
                    // The amount gets the "本" suffix, e.g. an amount of 12 shows as "12本".
                    tv_num.setText(bean.getResult().getUserMap().getAmount() + "本");
                    // The rank arrives as a string. "1" to "3" swap the number for a medal image.
                    // The literal "未上榜" shows as text at 14sp. Any other value, e.g. "7", shows as
                    // text at 23sp.
                    switch (bean.getResult().getUserMap().getRanking()) {
                        case "1":
                            iv_ranking_img.setVisibility(View.VISIBLE);
                            tv_ranking_num.setVisibility(View.GONE);
                            iv_ranking_img.setImageResource(R.mipmap.ranking_icon_1);
                            break;
                        case "2":
                            iv_ranking_img.setVisibility(View.VISIBLE);
                            tv_ranking_num.setVisibility(View.GONE);
                            iv_ranking_img.setImageResource(R.mipmap.ranking_icon_2);
                            break;
                        case "3":
                            iv_ranking_img.setVisibility(View.VISIBLE);
                            tv_ranking_num.setVisibility(View.GONE);
                            iv_ranking_img.setImageResource(R.mipmap.ranking_icon_3);
                            break;
                        case "未上榜":
                            iv_ranking_img.setVisibility(View.GONE);
                            tv_ranking_num.setVisibility(View.VISIBLE);
                            tv_ranking_num.setText(bean.getResult().getUserMap().getRanking());
                            tv_ranking_num.setTextSize(14);
                            break;
                        default:
                            iv_ranking_img.setVisibility(View.GONE);
                            tv_ranking_num.setVisibility(View.VISIBLE);
                            tv_ranking_num.setText(bean.getResult().getUserMap().getRanking());
                            tv_ranking_num.setTextSize(23);
                            break;
                    }
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // On failure the message is shown as a toast and the spinner is stopped; the list
                // and header keep their earlier content.
                ToastUtils.Toast(getContext(), e.getMessage());
                swipe.setRefreshing(false);
            }
        });
    }

    /**
     * Receives the ranking list from each successful response and also decides whether the
     * empty-state layout is shown.
     */
    private void initRankingUi(List<RankingBean.ResultBean.RankingListBean> rankingList) {
        // Adapter, layout manager and decoration are set up only once; later calls just swap the
        // data, so spacing decorations don't pile up on every refresh.
        if (mRankingAdapter == null) {
            mRankingAdapter = new RankingAdapter();
            rcv_ranking_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_ranking_list.addItemDecoration(new SpacesItemDecorationTop(30));
            rcv_ranking_list.setAdapter(mRankingAdapter);
        }
        // Keeps the response list so initData and the logged-out handler can check or clear it.
        mDatas = rankingList;
        mRankingAdapter.setNewData(mDatas);
        // The empty-state layout is shown exactly when the new list has no rows and hidden
        // otherwise.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }
}
