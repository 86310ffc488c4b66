/*
 * Binds a friend's reading-plan row: the date range, a type icon, a progress sentence, a
 * percentage, a CircleSeekBar and a status badge. plan_type picks how progress is measured. Type 1
 * counts books and type 2 counts minutes and days. Any other value leaves the icon, text,
 * percentage and ring untouched. getType separately picks the badge text, text color and
 * background from four states, and bigT formats the percentage to two decimals.
 */
package com.cysarix.dushu.ui.adapter.me;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.PlanListBean_2;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.text.DecimalFormat;

public class FriendsPlanAdapter extends BaseQuickAdapter<PlanListBean_2.ResultBean.PlansBean, BaseViewHolder> {
    public FriendsPlanAdapter() {
        super(R.layout.item_rcv_my_plan);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanListBean_2.ResultBean.PlansBean item) {
        helper.setText(R.id.tv_plan_date, item.getB_time() + "至" + item.getE_time());

        ImageView plan_img = helper.getView(R.id.iv_type);
        CircleSeekBar alanSeekBar = helper.getView(R.id.seekbar);

        switch (item.getPlan_type()) {
            case 1:
                //册数
                plan_img.setImageResource(R.mipmap.plan_book_num_type);
                //册数 计划读书1本，完成1本
                helper.setText(R.id.tv_plan_status, "计划读书" + item.getContent() + "本，已完成" + item.getAccomplishContent() + "本");
                //计算百分比
                if (item.getAccomplishContent() == 0) {
                    // A zero completed count skips the division and prints 0% with no decimals,
                    // unlike bigT's 0.00 form.
                    helper.setText(R.id.tv_baifenbi, "0%");

                } else {

                    // Completed over planned books, times 100. For example, 3 of 4 gives 75.0 and
                    // shows 75.00%. Any result at or above 100, such as 5 of 4, is capped to a
                    // plain 100% with no decimals.
                    double percent = Double.valueOf(item.getAccomplishContent()) / Double.valueOf(item.getContent()) * 100;

                    if (percent >= 100) {
                        helper.setText(R.id.tv_baifenbi, 100 + "%");
                    } else {
                        helper.setText(R.id.tv_baifenbi, bigT(percent) + "%");
                    }
                }
                //册数进度
                alanSeekBar.setMaxProcess(item.getContent());
                // The ring takes the raw counts, with planned as max and completed as current,
                // rather than the capped percentage.
                alanSeekBar.setCurProcess(item.getAccomplishContent());

                break;
            case 2:
                //时间
                plan_img.setImageResource(R.mipmap.plan_tiem_type);
                //时间 计划每日读书5分钟，已完成227分钟，细分 已完成5天
                helper.setText(R.id.tv_plan_status, "计划每日读书" + item.getContent() + "分钟，已完成" + item.getMinuteQuantity() + "分钟，已完成" + item.getAccomplishContent() + "天");
                //计算百分比
                if (item.getAccomplishContent() == 0) {
                    helper.setText(R.id.tv_baifenbi, "0%");
                } else {
                    // For time plans the ratio is getAccomplishContent over getMinute. For
                    // example, 5 over 20 gives 25.0 and shows 25.00%. The same 100 cap applies.
                    double percent = Double.valueOf(item.getAccomplishContent()) / Double.valueOf(item.getMinute()) * 100;

                    if (percent >= 100) {
                        helper.setText(R.id.tv_baifenbi, 100 + "%");
                    } else {
                        helper.setText(R.id.tv_baifenbi, bigT(percent) + "%");
                    }
                }

                //总时间，进行时间
                alanSeekBar.setMaxProcess(item.getMinute());
                // The ring uses the same pair as the percentage, getMinute as max and
                // getAccomplishContent as current.
                alanSeekBar.setCurProcess(item.getAccomplishContent());

                break;
            // Other plan types change nothing, so a recycled row keeps the icon, text and ring it
            // already had.
            default:
                break;
        }

        TextView plan_status_type_tv = helper.getView(R.id.tv_plan_status_type);
        //判断这个计划的状态

        switch (item.getType()) {
            // Each state sets text, text color and background together so a recycled badge is
            // fully restyled. Only state 3 uses text_cccccc instead of white.
            case 1:
                //已完成
                plan_status_type_tv.setText("已完成");
                plan_status_type_tv.setTextColor(mContext.getResources().getColor(R.color.white));
                plan_status_type_tv.setBackgroundResource(R.drawable.bg_but_bk_plan_1);
                break;
            case 2:
                //进行中
                plan_status_type_tv.setText("进行中");
                plan_status_type_tv.setTextColor(mContext.getResources().getColor(R.color.white));
                plan_status_type_tv.setBackgroundResource(R.drawable.bg_but_bk_plan_2);
                break;
            case 3:
                //未开始
                plan_status_type_tv.setText("未开始");
                plan_status_type_tv.setTextColor(mContext.getResources().getColor(R.color.text_cccccc));
                plan_status_type_tv.setBackgroundResource(R.drawable.bg_but_bk_plan_3);
                break;
            case 4:
                //失败
                plan_status_type_tv.setText("失败");
                plan_status_type_tv.setTextColor(mContext.getResources().getColor(R.color.white));
                plan_status_type_tv.setBackgroundResource(R.drawable.bg_but_bk_plan_4);
                break;

            // Unlisted types leave the badge as the recycled view had it.
            default:
                break;
        }

    }

    /**
     * Pattern 0.00 always gives exactly two decimals and at least one integer digit, so 66.666
     * becomes 66.67 under DecimalFormat's default half-even rounding. The decimal separator
     * follows the default locale.
     */
    public String bigT(double d) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(d);
    }

}
