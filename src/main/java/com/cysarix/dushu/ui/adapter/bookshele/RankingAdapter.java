/*
 * Binds a leaderboard in which each row shows a nickname, an avatar and an amount whose unit
 * depends on the ranking type. The first three positions get medal icons and the rest get a
 * numeric rank. convert reads type on every bind, so setType should come before the data is bound;
 * the default "3" shows book counts.
 */
package com.cysarix.dushu.ui.adapter.bookshele;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.ImageLoaderUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.RankingBean;

public class RankingAdapter extends BaseQuickAdapter<RankingBean.ResultBean.RankingListBean, BaseViewHolder> {

    /**
     * Selects the unit suffix; a value other than "1", "2" or "3" leaves tv_num without new text.
     */
    String type = "3";
    public RankingAdapter() {
        super(R.layout.item_rcv_ranking);
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, RankingBean.ResultBean.RankingListBean item) {
        helper.setText(R.id.tv_user_name, item.getNickname());

        switch (type){
            case "1"://阅读时长排行
                helper.setText(R.id.tv_num, item.getAmount() + "小时");
                break;
            case "2"://笔记字数排行
                helper.setText(R.id.tv_num, item.getAmount() + "千字");
                break;
            case "3"://书架排行
                helper.setText(R.id.tv_num, item.getAmount() + "本");
                break;
        }
        helper.addOnClickListener(R.id.tv_num);
        ImageView iv_ranking_img = helper.getView(R.id.iv_ranking_img);
        // The rank comes from the adapter position, not from the item, so rows are ranked in list
        // order; positions 0 to 2 show the medal images and hide the number.
        switch (helper.getAdapterPosition()) {
            case 0:
                iv_ranking_img.setImageResource(R.mipmap.ranking_icon_1);
                iv_ranking_img.setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_ranking_num).setVisibility(View.GONE);
                break;
            case 1:
                iv_ranking_img.setImageResource(R.mipmap.ranking_icon_2);
                iv_ranking_img.setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_ranking_num).setVisibility(View.GONE);
                break;
            case 2:
                iv_ranking_img.setVisibility(View.VISIBLE);
                iv_ranking_img.setImageResource(R.mipmap.ranking_icon_3);
                helper.getView(R.id.tv_ranking_num).setVisibility(View.GONE);
                break;
            default:
                helper.getView(R.id.tv_ranking_num).setVisibility(View.VISIBLE);
                iv_ranking_img.setVisibility(View.GONE);
                // Positions after the third show a one-based rank; for example, position 3
                // displays "4".
                helper.setText(R.id.tv_ranking_num, (helper.getAdapterPosition() + 1)+"");
                break;
        }
        //加载图片
        ImageLoaderUtils.loadCache_2(mContext,item.getPic(),(ImageView)helper.getView(R.id.tv_user_pic),R.mipmap.img_morentouxian);
    }
}
