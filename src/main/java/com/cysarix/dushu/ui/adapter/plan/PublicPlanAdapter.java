package com.cysarix.dushu.ui.adapter.plan;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evletor.library.utils.DateUtils;
import com.evletor.library.utils.ImageLoaderUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.AllPublicPlanBean;

/**
 * Lists all public plans with a join button. The join button stays active through the end day and
 * switches to an ended label after it.
 */
public class PublicPlanAdapter extends BaseQuickAdapter<AllPublicPlanBean.ResultBean.PublicPlansBean, BaseViewHolder> {

    public PublicPlanAdapter() {
        super(R.layout.item_rcv_public_plan);
    }

    @Override
    protected void convert(BaseViewHolder helper, AllPublicPlanBean.ResultBean.PublicPlansBean item) {

        switch (item.getType()) {
            case 1:
                //             1是连续读书几天
                helper.setText(R.id.tv_plan_title, item.getBegin_time() + "至" + item.getEnd_time() + "，连续读书" + item.getContent() + "天");
                break;
            case 2:
                //             2是读书本数
                helper.setText(R.id.tv_plan_title, item.getBegin_time() + "至" + item.getEnd_time() + "，完成读书" + item.getContent() + "本");
                break;
            case 3:
                //             3是每天读书多少分钟
                helper.setText(R.id.tv_plan_title, item.getBegin_time() + "至" + item.getEnd_time() + "，每天读书" + item.getContent() + "分钟");
                break;
        }

        helper.setText(R.id.tv_renshu, "参与人数 " + item.getJoinCount() + "人");

        ImageLoaderUtils.loadCache(mContext, item.getPic_url(), (ImageView) helper.getView(R.id.img_bg));

        // Dashes are stripped and the rest is read as one integer, compared with today formatted
        // the same way, as "yyyyMMdd". A null end_time or any other non-digit throws.
        String end_time = item.getEnd_time();
        end_time = end_time.replace("-", "");
        String current_time= DateUtils.timeStampToStr(System.currentTimeMillis(),"yyyyMMdd");

        int end_time_int = Integer.valueOf(end_time);
        int current_time_int = Integer.valueOf(current_time);

        // The end day itself still counts as open. The click listener is only registered while
        // open, and taken off a row (recycled from an open one) that shows an ended plan.
        if (end_time_int >= current_time_int) {
            helper.setText(R.id.tv_join_plan, "参与挑战");
            helper.addOnClickListener(R.id.tv_join_plan);
        } else {
            helper.setText(R.id.tv_join_plan, "挑战结束");
            helper.getView(R.id.tv_join_plan).setOnClickListener(null);
        }

        // This adapter never sets the status label, so it is hidden.
        helper.getView(R.id.tv_join_plan_2).setVisibility(View.GONE);
        helper.getView(R.id.tv_join_plan).setVisibility(View.VISIBLE);


    }
}
