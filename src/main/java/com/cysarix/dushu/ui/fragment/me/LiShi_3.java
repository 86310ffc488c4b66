/*
 * Shows a reading-history page that fetches one summary from "/bookrepot/three_page", writes the
 * total book count into a text view and draws a ring pie chart of book counts per type. findViews
 * binds the two views and initData starts the request. The success callback stores the per-type
 * list in mDatas and calls showRingPieChart, which turns it into pie entries and colors and hands
 * them to PieChartManagger. The chart is made visible only after a response with code 0 arrives.
 */
package com.cysarix.dushu.ui.fragment.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.LiShi_3Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 历史功能
 */
public class LiShi_3 extends BaseFragment {

    PieChart pie_chat2;
    TextView tv_reading_num;

    /**
     * Per-type counts from the last successful response; showRingPieChart reads this field, so it
     * must be assigned before that call.
     */
    List<LiShi_3Bean.ResultBean.BookTypesBean> mDatas;



    @Override
    protected void findViews(View mContentView, Bundle savedInstanceState) {

        tv_reading_num = mContentView.findViewById(R.id.tv_reading_num);
        pie_chat2 = mContentView.findViewById(R.id.pie_chat2);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {

        // Empty parameter map, so the request carries no fields.
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/bookrepot/three_page", map, new NovateUtils.setRequestReturn<LiShi_3Bean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext,e.getMessage());
            }

            @Override
            public void onSuccee(LiShi_3Bean mLiShi_3Bean) {

                // Any other code is ignored without a message; only request failures reach onError
                // and show a toast.
                if (mLiShi_3Bean.getCode()==0){
                    tv_reading_num.setText(mLiShi_3Bean.getResult().getBookQuantity()+"");
                    mDatas=mLiShi_3Bean.getResult().getBookTypes();
                    showRingPieChart();
                    pie_chat2.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    private void showRingPieChart() {
        List<PieEntry> pieEntries = new ArrayList<>();

        // Each type becomes one slice whose value is its book count, labelled with the type name,
        // in list order.
        for (int i = 0; i < mDatas.size(); i++) {
            pieEntries.add(new PieEntry(mDatas.get(i).getBookCount(), mDatas.get(i).getType_name()));
        }

        List<Integer> colors = new ArrayList<>();

        // One random opaque color per type, so slice colors change on every load and two types can
        // get near-identical colors by chance.
        for (int i=0;i<mDatas.size();i++){
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            colors.add(color);
        }


        PieChartManagger ringPieChartManager = new PieChartManagger(pie_chat2);
        ringPieChartManager.showRingPieChart(pieEntries, colors);
    }


    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_lishi_3;
    }
}
