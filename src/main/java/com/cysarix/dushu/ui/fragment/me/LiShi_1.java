/*
 * Fills the first history card with reading totals fetched from /bookrepot/one_page. initData
 * sends one POST with an empty parameter map. On a reply with code 0 the result fills the date,
 * the accumulated and continuous day counts, and two "beats N of users nationwide" lines. Request
 * errors are shown as a toast with their message.
 */
package com.cysarix.dushu.ui.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.AllResultBean;

import java.util.HashMap;

public class LiShi_1 extends BaseFragment {


    TextView tv_date;
    TextView tv_leiji_day;
    TextView tv_lianxu_day;
    TextView tv_chaoyue_1;
    TextView tv_chaoyue_2;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_lishi_1;
    }

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {

        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_leiji_day = (TextView) view.findViewById(R.id.tv_leiji_day);
        tv_lianxu_day = (TextView) view.findViewById(R.id.tv_lianxu_day);
        tv_chaoyue_1 = (TextView) view.findViewById(R.id.tv_chaoyue_1);
        tv_chaoyue_2 = (TextView) view.findViewById(R.id.tv_chaoyue_2);

    }


    @Override
    protected void initData() {

        getData();
    }

    private void getData() {
        HashMap<String, Object> params = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/bookrepot/one_page", params, new NovateUtils.setRequestReturn<AllResultBean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(AllResultBean allResultBean) {
                // Any non-zero code leaves every view with its layout default and shows nothing to
                // the user.
                if (allResultBean.getCode() == 0) {
                    tv_date.setText(allResultBean.getResult().getBtime());
                    tv_leiji_day.setText(allResultBean.getResult().getAccumulateDay() );
                    // Concatenating with "" means setText receives a String, whatever type the
                    // getter returns.
                    tv_lianxu_day.setText(allResultBean.getResult().getContinuousDay() + "");
                    tv_chaoyue_1.setText("超越全国" + allResultBean.getResult().getAccumulateDayRatio() + "用户");
                    // A ranking of 0 is treated as having no regional rank, so the second line
                    // ends with the not-ranked text instead of a position such as 第3.
                    if (allResultBean.getResult().getRanking() == 0) {
                        tv_chaoyue_2.setText("超越全国" + allResultBean.getResult().getContinuouPunchingRatio() + "用户,\n区域排名未上榜");
                    } else {
                        tv_chaoyue_2.setText("超越全国" + allResultBean.getResult().getContinuouPunchingRatio() + "用户,\n区域排名第" + allResultBean.getResult().getRanking());
                    }
                }
            }
        });
    }


}
