/*
 * Shows a reading leaderboard: a list of ranked users, plus a header with the signed-in user's
 * avatar, nickname, amount and own rank. Each request is driven by two filters. The district
 * filter is 1 from tv_quanguo or 2 from quyu_ui, and the type filter is 1 hours, 2 thousand
 * characters or 3 books. Button taps store a filter, restyle the buttons and refetch through
 * getRanking_list, which posts both filters to "/notes/billboard". A reply is applied only if the
 * filters still match the ones it asked for, and initRankingUi builds the adapter once and then
 * swaps in each new list. EventBus registration in findViews and removal in onDestroy let login
 * changes clear or reload the board.
 */
package com.cysarix.dushu.ui.fragment.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ImageLoaderUtils;
import com.evletor.library.utils.SharedPreferencesUtil;
import com.evletor.library.utils.ToastUtils;
import com.evletor.library.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.activity.me.FriendsBookActivity;
import com.cysarix.dushu.ui.adapter.bookshele.RankingAdapter;
import com.cysarix.dushu.ui.bean.RankingBean;
import com.cysarix.dushu.utils.RangerEvent;
import com.cysarix.dushu.utils.SpacesItemDecorationTop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RanKing_2Fragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rcv_ranking_list;
    RankingAdapter mRankingAdapter;
    /**
     * Holds the list last handed to the adapter and stays null until the first successful load.
     * The null checks in initData and the login handler depend on that, and item clicks index into
     * it by position.
     */
    List<RankingBean.ResultBean.RankingListBean> mDatas;

    SwipeRefreshLayout swipe;
    //排行全国
    TextView tv_quanguo;
    TextView tv_quyu, tv_fanwei;
    RelativeLayout quyu_ui; //按时间 按字数  按书本数
    TextView tv_to_time, tv_to_size, tv_to_book_num; //我的称号 排名
    TextView tv_num, tv_nickName, tv_ranking_num;
    ImageView iv_ranking_img; //头像
    CircleImageView iv_user_pic;

    LinearLayout ll_no_data_ui;

    /**
     * district and type are sent as request parameters, so the first load asks for district 1
     * ranked by book count (type 3).
     */
    int page = 0, district = 1, type = 3;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_ranking_2;
    }

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {
        //默认注册eventBus
        if (!RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            RangerEvent.getInstance().getEventBus().getDefault().register(this);
        }

        rcv_ranking_list = (RecyclerView) view.findViewById(R.id.rcv_ranking_list);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);

        tv_quanguo = (TextView) view.findViewById(R.id.tv_quanguo);
        tv_quyu = (TextView) view.findViewById(R.id.tv_quyu);
        quyu_ui = (RelativeLayout) view.findViewById(R.id.quyu_ui);
        tv_fanwei = (TextView) view.findViewById(R.id.tv_fanwei);
        tv_to_time = (TextView) view.findViewById(R.id.tv_to_time);
        tv_to_size = (TextView) view.findViewById(R.id.tv_to_size);
        tv_to_book_num = (TextView) view.findViewById(R.id.tv_to_book_num);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_nickName = (TextView) view.findViewById(R.id.tv_nickName);
        tv_ranking_num = (TextView) view.findViewById(R.id.tv_ranking_num);
        iv_ranking_img = (ImageView) view.findViewById(R.id.iv_ranking_img);
        iv_user_pic = (CircleImageView) view.findViewById(R.id.iv_user_pic);
        ll_no_data_ui = (LinearLayout) view.findViewById(R.id.ll_no_data_ui);


        tv_quanguo.setOnClickListener(this);
        quyu_ui.setOnClickListener(this);
        tv_to_time.setOnClickListener(this);
        tv_to_size.setOnClickListener(this);
        tv_to_book_num.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
    }


    @Override
    protected void initData() {
        // Fetches only when nothing is loaded yet, so recreating the view keeps the current list
        // instead of requesting it again.
        if (mDatas == null || mDatas.size() == 0) {
            getRanking_list();
        }
        // The "isSum" preference controls whether the thousand-characters ranking is offered. When
        // it is false, the button is hidden and type is forced to 3. setTypeClassButColor also
        // starts its own fetch, so this branch sends a request even when data already exists.
        Boolean isSum = (Boolean) SharedPreferencesUtil.getData(mContext, "isSum", false);
        if (isSum) {
            tv_to_size.setVisibility(View.VISIBLE);
        } else {
            tv_to_size.setVisibility(View.GONE);
            setTypeClassButColor(3);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quanguo:
                setTypeButColor(1);
                break;
            case R.id.quyu_ui:
                setTypeButColor(2);
                break;
            case R.id.tv_to_time:
                setTypeClassButColor(1);
                break;
            case R.id.tv_to_size:
                setTypeClassButColor(2);
                break;
            case R.id.tv_to_book_num:
                setTypeClassButColor(3);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the initData check on every resume, so a change to "isSum" takes effect when the
        // screen returns. If type 2 was selected and the flag is now false, the board moves to
        // type 3.
        Boolean isSum = (Boolean) SharedPreferencesUtil.getData(mContext, "isSum", false);
        if (isSum) {
            tv_to_size.setVisibility(View.VISIBLE);
        } else {
            tv_to_size.setVisibility(View.GONE);
            setTypeClassButColor(3);
        }
    }

    /***
     * 接收登录状态变化：未登录时清空排行榜，已登录时重新加载
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RangerEvent.MainActivity event) {
        // Only events whose type is "all" are handled. Logged out means clearing the board and
        // resetting the header; logged in means reloading with the current filters.
        if (event.type.equals("all")) {
            if (!isLogin()) {
                // mDatas is assigned only after initRankingUi has created mRankingAdapter, so a
                // non-null list guarantees the adapter exists here.
                if (mDatas != null) {
                    mDatas.clear();
                    mRankingAdapter.notifyDataSetChanged();
                    ll_no_data_ui.setVisibility(View.VISIBLE);
                }
                // The default avatar R.mipmap.img_morentouxian is passed as the fallback image,
                // and the nickname is blanked.
                ImageLoaderUtils.loadCache_2(mContext, "11", iv_user_pic, R.mipmap.img_morentouxian);
                tv_nickName.setText("");
                // Shows a zero amount with the unit of the current type, the same unit onSuccee
                // would use.
                switch (type) {
                    case 1:
                        tv_num.setText("0小时");
                        break;
                    case 2:
                        tv_num.setText("0千字");
                        break;
                    case 3:
                        tv_num.setText("0本");
                        break;
                }

                iv_ranking_img.setVisibility(View.GONE);
                tv_ranking_num.setVisibility(View.VISIBLE);
                // Uses the same look onSuccee gives a "未上榜" ranking: text visible at 14sp and the
                // medal image hidden.
                tv_ranking_num.setText("未上榜");
                tv_ranking_num.setTextSize(14);
            } else {
                getRanking_list();
            }
        }
    }

    /***
     * 解绑eventBus
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RangerEvent.getInstance().getEventBus().isRegistered(this)) {
            RangerEvent.getInstance().getEventBus().getDefault().unregister(this);
        }
    }

    /**
     * Stores the district before fetching, because getRanking_list reads the field when it builds
     * the request. The highlighted button gets bg_zuoyou_jianbian with white text, and the other
     * returns to mainColor. Every tap, including a repeat of the current choice, refetches and
     * records one Umeng event.
     */
    private void setTypeButColor(int tag) {
        district = tag;
        getRanking_list();
        switch (tag) {
            case 1:
                tv_quanguo.setBackground(mContext.getResources().getDrawable(R.drawable.bg_zuoyou_jianbian));
                quyu_ui.setBackground(null);
                tv_quanguo.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_quyu.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_fanwei.setTextColor(mContext.getResources().getColor(R.color.mainColor));

                //友盟统计：全国按钮的点击
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("全国", "查看全国排行榜");
                MobclickAgent.onEventObject(mContext, "quanguo", map1);

                break;
            case 2:

                tv_quanguo.setBackground(null);
                quyu_ui.setBackground(mContext.getResources().getDrawable(R.drawable.bg_zuoyou_jianbian));
                tv_quanguo.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_quyu.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_fanwei.setTextColor(mContext.getResources().getColor(R.color.white));

                //友盟统计：区域按钮的点击
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("区域", "查看区域排行榜");
                MobclickAgent.onEventObject(mContext, "quyu", map2);

                break;
        }
    }

    /**
     * Stores the type and fetches, then restyles the three buttons. The chosen one gets
     * bg_but_bk_1 with mainColor text, and the other two lose their background and use
     * text_666666.
     */
    private void setTypeClassButColor(int tag) {
        type = tag;
        getRanking_list();
        switch (tag) {
            case 1:
                tv_to_time.setBackground(mContext.getResources().getDrawable(R.drawable.bg_but_bk_1));
                tv_to_size.setBackground(null);
                tv_to_book_num.setBackground(null);
                tv_to_time.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_to_size.setTextColor(mContext.getResources().getColor(R.color.text_666666));
                tv_to_book_num.setTextColor(mContext.getResources().getColor(R.color.text_666666));
                break;
            case 2:
                tv_to_time.setBackground(null);
                tv_to_size.setBackground(mContext.getResources().getDrawable(R.drawable.bg_but_bk_1));
                tv_to_book_num.setBackground(null);
                tv_to_time.setTextColor(mContext.getResources().getColor(R.color.text_666666));
                tv_to_size.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                tv_to_book_num.setTextColor(mContext.getResources().getColor(R.color.text_666666));
                break;
            case 3:
                tv_to_time.setBackground(null);
                tv_to_size.setBackground(null);
                tv_to_book_num.setBackground(mContext.getResources().getDrawable(R.drawable.bg_but_bk_1));
                tv_to_time.setTextColor(mContext.getResources().getColor(R.color.text_666666));
                tv_to_size.setTextColor(mContext.getResources().getColor(R.color.text_666666));
                tv_to_book_num.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                break;
        }
    }

    /**
     * Pull-to-refresh reloads with the current type and district. Both request callbacks stop the
     * spinner.
     */
    @Override
    public void onRefresh() {
        getRanking_list();
    }

    private void getRanking_list() {
        // Both filters go as strings; for example, type 1 with district 2 sends
        // {"type":"1","district":"2"}.
        HashMap map = new HashMap<>();
        map.put("type", "" + type);
        map.put("district", "" + district);
        // Captures the filters sent with this request. Example: tapping hours (type 1) then books
        // (type 3) starts two requests. If the type-1 reply arrives last, askedType 1 no longer
        // equals type 3, so it is ignored and the book list stays.
        final int askedType = type, askedDistrict = district;
        NovateUtils.getInstance().Post(getContext(), "/notes/billboard", map, new NovateUtils.setRequestReturn<RankingBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                // On a network error, the message is shown as a toast and the spinner stopped. The
                // list and header keep their previous contents.
                ToastUtils.Toast(getContext(), e.getMessage());
                swipe.setRefreshing(false);
            }

            @Override
            public void onSuccee(RankingBean rankingBean) {
                // The spinner stops whatever the result code is. Any code other than 0, or the
                // answer to an earlier type or district, leaves the current list and header
                // unchanged.
                swipe.setRefreshing(false);
                if (rankingBean.getCode() == 0 && askedType == type && askedDistrict == district) {
                    // The ranked users replace the list first; the header fields are then filled
                    // from the user map in the same reply.
                    initRankingUi(rankingBean.getResult().getReadingList());

                    ImageLoaderUtils.loadCache_2(mContext, rankingBean.getResult().getUserMap().getPic(), iv_user_pic, R.mipmap.img_morentouxian);
                    tv_nickName.setText(rankingBean.getResult().getUserMap().getNickname());

                    // The location text is wrapped in parentheses next to the region label.
                    tv_fanwei.setText("(" + rankingBean.getResult().getLocation() + ")");
                    // The amount gets the unit of the type in effect; for example, an amount of 12
                    // with type 1 shows "12小时".
                    switch (type) {
                        case 1:
                            tv_num.setText(rankingBean.getResult().getUserMap().getAmount() + "小时");
                            break;
                        case 2:
                            tv_num.setText(rankingBean.getResult().getUserMap().getAmount() + "千字");
                            break;
                        case 3:
                            tv_num.setText(rankingBean.getResult().getUserMap().getAmount() + "本");
                            break;
                    }

                    // The rank comes back as a string. "1" to "3" show a medal image, "未上榜" shows
                    // that text at 14sp, and any other value, such as "15", shows as a large 23sp
                    // number.
                    String ranking = rankingBean.getResult().getUserMap().getRanking();
                    switch (ranking) {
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
                            tv_ranking_num.setText(rankingBean.getResult().getUserMap().getRanking());
                            tv_ranking_num.setTextSize(14);
                            break;
                        default:
                            iv_ranking_img.setVisibility(View.GONE);
                            tv_ranking_num.setVisibility(View.VISIBLE);
                            tv_ranking_num.setText(rankingBean.getResult().getUserMap().getRanking());
                            tv_ranking_num.setTextSize(23);
                            break;
                    }


                }
            }
        });
    }

    /***
     * 初始化排行榜ui
     * @param lists
     */
    private void initRankingUi(List<RankingBean.ResultBean.RankingListBean> lists) {
        // The layout manager, spacing decoration and click listener are set up only with the first
        // adapter. Adding the decoration on every load would stack its 30 spacing repeatedly.
        if (mRankingAdapter == null) {
            mRankingAdapter = new RankingAdapter();
            rcv_ranking_list.setLayoutManager(new LinearLayoutManager(mContext));
            rcv_ranking_list.addItemDecoration(new SpacesItemDecorationTop(30));
            rcv_ranking_list.setAdapter(mRankingAdapter);
            mRankingAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(mContext, FriendsBookActivity.class);
                    // Reads the user id from mDatas at the tapped position and opens
                    // FriendsBookActivity with it as the "userId" extra. This relies on mDatas
                    // being the list the adapter is currently showing.
                    intent.putExtra("userId", mDatas.get(position).getUserId());
                    startActivity(intent);
                }
            });
        }
        // The adapter receives the current type as a string before the new rows are set.
        mRankingAdapter.setType(type + "");
        mDatas = lists;
        mRankingAdapter.setNewData(mDatas);
        // An empty result shows the no-data view; any rows hide it again.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
    }
}
