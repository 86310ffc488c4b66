/*
 * Fills one row of item_rcv_public_plan for a public plan the user has joined. The plan's type (1
 * to 3) picks the goal unit in the title and the wording of the counts line. The picture is loaded
 * into img_bg. Statas (1 to 4) picks the text and color of the status label. A type or statas
 * outside those ranges skips its switch, so those views keep what the recycled row showed when it
 * was last bound.
 */
package com.cysarix.dushu.ui.adapter.plan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.ImageLoaderUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.AllPublicPlanBean;

/**
 * BaseQuickAdapter calls convert for each row it shows, passing the reused holder and that row's
 * plan.
 */
public class MeToPublicPlanAdapter extends BaseQuickAdapter<AllPublicPlanBean.ResultBean.PublicPlansBean, BaseViewHolder> {

    public MeToPublicPlanAdapter() {
        super(R.layout.item_rcv_public_plan);
    }

    @Override
    protected void convert(BaseViewHolder helper, AllPublicPlanBean.ResultBean.PublicPlansBean item) {

        switch (item.getType()) {
            case 1:
                //             1是连续读书几天
                helper.setText(R.id.tv_plan_title, item.getBegin_time() + "至" + item.getEnd_time() + "，连续读书" + item.getContent() + "天");
                // In types 1 and 3 the middle figure is labelled as in progress, and in type 2 as
                // done. The last figure is in days for types 1 and 3 and in books for type 2.
                helper.setText(R.id.tv_renshu, "参与人数 " + item.getJoinCount() + "人" + "       进行中 "+item.getAccomplishCount() + "人" + "      已完成" + item.getCompletionQuantity() + "天");
                break;
            case 2:
                //             2是读书本数
                helper.setText(R.id.tv_plan_title, item.getBegin_time() + "至" + item.getEnd_time() + "，完成读书" + item.getContent() + "本");
                helper.setText(R.id.tv_renshu, "参与人数 " + item.getJoinCount() + "人" + "       已完成 "+item.getAccomplishCount() + "人" + "      已完成" + item.getCompletionQuantity() + "本");
                break;
            case 3:
                //             3是每天读书多少分钟
                helper.setText(R.id.tv_plan_title, item.getBegin_time() + "至" + item.getEnd_time() + "，每天读书" + item.getContent() + "分钟");
                helper.setText(R.id.tv_renshu, "参与人数 " + item.getJoinCount() + "人" + "       进行中 "+item.getAccomplishCount() + "人" + "      已完成" + item.getCompletionQuantity() + "天");
                break;
        }

        ImageLoaderUtils.loadCache(mContext, item.getPic_url(), (ImageView) helper.getView(R.id.img_bg));

        // Visibility is set on every bind instead of relying on the layout. This way both labels
        // show whatever state the reused row was left in.
        TextView textView2 = helper.getView(R.id.tv_join_plan_2);
        textView2.setVisibility(View.VISIBLE);
        helper.getView(R.id.tv_join_plan).setVisibility(View.VISIBLE);

        switch (item.getStatas()) {
            case 1:
//                1挑战成功
                helper.setText(R.id.tv_join_plan_2, "挑战成功");
                // Statas 1 and 2 use mainColor, and 3 and 4 use text_A5B5C4. Text and color are
                // set together in each case because the view is reused.
                textView2.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                break;
            case 2:
//                2进行中
                helper.setText(R.id.tv_join_plan_2, "进行中");
                textView2.setTextColor(mContext.getResources().getColor(R.color.mainColor));
                break;
            case 3:
                //3未开始
                helper.setText(R.id.tv_join_plan_2, "未开始");
                textView2.setTextColor(mContext.getResources().getColor(R.color.text_A5B5C4));
                break;
            case 4:
//                4挑战失败
                helper.setText(R.id.tv_join_plan_2, "挑战失败");
                textView2.setTextColor(mContext.getResources().getColor(R.color.text_A5B5C4));
                break;
        }

    }
}
