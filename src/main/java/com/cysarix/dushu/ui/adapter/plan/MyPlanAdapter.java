/*
 * Fills one row of item_rcv_my_plan for one of the user's plans: a percentage, the date range, an
 * icon, a status line, a circular progress bar and a colored state badge. The percentage is first
 * worked out against content for every plan. Plan_type 1 then works it out the same way again, and
 * plan_type 2 overwrites it using minute as the divisor, so the last write wins. The badge comes
 * from type 1 to 4, and bigT formats each percentage.
 */
package com.cysarix.dushu.ui.adapter.plan;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.PlanListBean_2;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.text.DecimalFormat;

public class MyPlanAdapter extends BaseQuickAdapter<PlanListBean_2.ResultBean.PlansBean, BaseViewHolder> {
    public MyPlanAdapter() {
        super(R.layout.item_rcv_my_plan);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanListBean_2.ResultBean.PlansBean item) {

        // Nothing done shows "0%" without dividing. With 1 of 3 done, d is 0.3333, percent is
        // 33.333 and the label reads "33.33%". With 4 of 3, percent is 133.3 and is capped at
        // "100%". A content of 0 makes the double quotient infinite, and the cap turns that into
        // "100%" too.
        if (item.getAccomplishContent() == 0) {
            helper.setText(R.id.tv_baifenbi, "0%");
        } else {

            double d = Double.valueOf(item.getAccomplishContent()) /Double.valueOf(item.getContent());
              Double percent=d*100;
            if (percent>=100){
                helper.setText(R.id.tv_baifenbi,"100%");
            }else {
                helper.setText(R.id.tv_baifenbi, bigT(percent) + "%");
            }

        }

        helper.setText(R.id.tv_plan_date,item.getB_time()+"至"+item.getE_time());

        CircleSeekBar circleSeekBar = helper.getView(R.id.seekbar);
        ImageView iv_type = helper.getView(R.id.iv_type);
        // Other plan_type values leave the icon, the status line and the progress bar as the
        // reused row last had them.
        switch (item.getPlan_type()) {
            case 1:
//                计划读书3本，已完成1本
                iv_type.setImageResource(R.mipmap.plan_book_num_type);
                helper.setText(R.id.tv_plan_status, "计划读书" + item.getContent() + "本，已完成" + item.getAccomplishContent() + "本");

                if (item.getAccomplishContent() == 0) {
                    helper.setText(R.id.tv_baifenbi, "0%");
                } else {
                    double d = Double.valueOf(item.getAccomplishContent()) / Double.valueOf(item.getContent());
                    Double percent=d*100;
                    if (percent>=100){
                        helper.setText(R.id.tv_baifenbi,"100%");
                    }else {
                        helper.setText(R.id.tv_baifenbi, bigT(percent) + "%");
                    }

                }

                // The bar's maximum and current value are the divisor and numerator of the percent
                // above, so the bar and the label agree.
                circleSeekBar.setMaxProcess(item.getContent());
                circleSeekBar.setCurProcess(item.getAccomplishContent());


                break;
            case 2:
//                计划每日读书15分钟，已完成6分钟，已完成6天

                iv_type.setImageResource(R.mipmap.plan_tiem_type);
                helper.setText(R.id.tv_plan_status, "计划每日读书" + item.getContent() + "分钟，已完成" + item.getMinuteQuantity() + "分钟，已完成" + item.getAccomplishContent() + "天");


                if (item.getAccomplishContent() == 0) {
                    helper.setText(R.id.tv_baifenbi, "0%");
                } else {
                    // Here the divisor is minute, not content, and the numerator is
                    // accomplishContent, which the status line shows in days. For example, 6 over
                    // 30 shows "20.00%". The bar below uses the same minute goal.
                    double d = Double.valueOf(item.getAccomplishContent() )/ Double.valueOf(item.getMinute());
                    Double percent=d*100;
                    if (percent>=100){
                        helper.setText(R.id.tv_baifenbi,"100%");
                    }else {
                        helper.setText(R.id.tv_baifenbi, bigT(percent) + "%");
                    }
                }

                circleSeekBar.setMaxProcess(item.getMinute());
                circleSeekBar.setCurProcess(item.getAccomplishContent());

                break;

        }

//        1已完成
//        2进行中
//        3未开始
//        4失败
        TextView textView = helper.getView(R.id.tv_plan_status_type);

        // Only type 3 uses text_cccccc for its text; the others use white. Each case sets text,
        // color and background together because the holder is reused.
        switch (item.getType()) {
            case 1:
                textView.setText("已完成");
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.bg_but_bk_plan_1);
                break;
            case 2:
                textView.setText("进行中");
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.bg_but_bk_plan_2);
                break;
            case 3:
                textView.setText("未开始");
                textView.setTextColor(mContext.getResources().getColor(R.color.text_cccccc));
                textView.setBackgroundResource(R.drawable.bg_but_bk_plan_3);
                break;
            case 4:
                textView.setText("失败");
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.bg_but_bk_plan_4);
                break;
        }
    }

    /**
     * The pattern "0.00" always gives two decimals and at least one whole digit, so 5.0 becomes
     * "5.00" and 0.5 becomes "0.50". Rounding is half-even, and the decimal mark follows the
     * default locale.
     */
    public  String bigT(double value){
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value);
    }
}
