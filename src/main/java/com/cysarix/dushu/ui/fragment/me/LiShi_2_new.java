/*
 * Shows the same reading-hours report as a bar chart. It fetches /bookrepot/two_page and fills
 * four summary text views on a code-0 reply. After the response sets mDatas, getData makes the
 * chart visible, calls initBarChart to style the chart and store the axis and legend fields, then
 * calls showBarChart to build one bar per list item. This order is required because showBarChart
 * uses the xAxis field, which only initBarChart assigns. Request errors are shown as a toast.
 */
package com.cysarix.dushu.ui.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.LiShi_2Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 柱状图
 */
public class LiShi_2_new extends BaseFragment {


    TextView tv_reading_h;
    TextView tv_date;
    TextView tv_max_h;
    TextView tv_shijian_duan;
    private BarChart barChart;
    private XAxis xAxis;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private Legend legend;
    private LimitLine limitLine;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_lishi_2_new;
    }

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {

        tv_reading_h = (TextView) view.findViewById(R.id.tv_reading_h);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_max_h = (TextView) view.findViewById(R.id.tv_max_h);
        tv_shijian_duan = (TextView) view.findViewById(R.id.tv_shijian_duan);
        barChart = (BarChart) view.findViewById(R.id.barChart);


    }


    @Override
    protected void initData() {
        getData();

    }



    List<LiShi_2Bean.ResultBean.BookListBean> mDatas;
    boolean isMin = false;

    private void getData() {
        // Cleared before each request; the loop below sets it only when every hour value is under
        // 1.
        isMin = false;
        HashMap<String, Object> params = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/bookrepot/two_page", params, new NovateUtils.setRequestReturn<LiShi_2Bean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext, e.getMessage());
            }

            @Override
            public void onSuccee(LiShi_2Bean mLiShi_2Bean) {
                if (mLiShi_2Bean.getCode() == 0) {
                    tv_reading_h.setText(mLiShi_2Bean.getResult().getBookHour() + "");
                    tv_date.setText("在" + mLiShi_2Bean.getResult().getMaxDate() + ",最长读书");
                    tv_max_h.setText(mLiShi_2Bean.getResult().getMaxHour() + "小时");
                    tv_shijian_duan.setText(mLiShi_2Bean.getResult().getDate());

                    //柱状图
                    mDatas = mLiShi_2Bean.getResult().getBookList();
                    // 所有数值都小于1小时时才为true
                    for (int i = 0; i < mDatas.size(); i++) {
                        // The first value of 1 or more clears the flag and ends the scan; an empty
                        // list leaves it false.
                        if (Float.valueOf(mDatas.get(i).getHourQuantity() + "") < 1) {
                            isMin = true;
                        } else {
                            isMin = false;
                            break;
                        }
                    }

                    barChart.setVisibility(View.VISIBLE);
                    initBarChart();
                    showBarChart();

                }
            }
        });
    }


    //**************************************柱状图*****************************************

    private void initBarChart() {
        //背景颜色
        barChart.setBackgroundColor(0);
        //不显示图表网格
        barChart.setDrawGridBackground(false);
        //背景阴影
        barChart.setDrawBarShadow(false);
        barChart.setHighlightFullBarEnabled(false);
        //不显示边框
        barChart.setDrawBorders(false);

        // 设置动画效果
        barChart.animateY(1000, Easing.Linear);
        // Both axes animate over one second with linear easing.
        barChart.animateX(1000, Easing.Linear);


        //禁止放大
        barChart.setDoubleTapToZoomEnabled(false);
        // Dragging and every scaling path are turned off, so the chart stays fixed at its initial
        // viewport.
        barChart.setDragEnabled(false);
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setScaleEnabled(false);

        xAxis = barChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(10);

        xAxis.setTextSize(9f);
        xAxis.setDrawGridLines(false);
        // A minimum of -0.8 leaves room to the left of the first bar, which is centred at x = 0
        // with width 0.4, so the bar is not cut off at the axis.
        xAxis.setAxisMinimum(-0.8f);

        leftAxis = barChart.getAxisLeft();
        rightAxis = barChart.getAxisRight();
        //设置最小值为0
        leftAxis.setAxisMinimum(0f);
        rightAxis.setAxisMinimum(0f);
        // The right axis is hidden, so only the left axis shows hour values, with dashed grid
        // lines.
        rightAxis.setEnabled(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(5f, 10f, 0f);
        leftAxis.setTextSize(9f);
        //图例 标签 设置
        legend = barChart.getLegend();
        //设置显示类型
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(9f);
        //显示位置
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        //横向排列
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        //是否绘制在图表里面
        legend.setDrawInside(true);
        // The legend is disabled after being styled, so none of the settings above are visible.
        legend.setEnabled(false);
        Description description = new Description();
        description.setEnabled(false);
        // A disabled Description replaces the default one, which hides the chart's description
        // text.
        barChart.setDescription(description);
    }

    public void showBarChart() {


        // 保存每个数据的值
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            // x is the list index and y is the parsed hours, so the item at index 1 with 2.5 hours
            // becomes BarEntry(1, 2.5).
            values.add(new BarEntry(i, Float.valueOf(mDatas.get(i).getHourQuantity())));
        }

        //  创建一个数据集
        BarDataSet set = new BarDataSet(values, "");
        // 0xFF3BAFF2 is the opaque ARGB form of the line chart's #3baff2 colour.
        initBarDataSet(set, 0xFF3BAFF2);

        BarData data = new BarData(set);

        // Each bar takes 0.4 of the one-unit spacing between indices, leaving gaps of 0.6.
        data.setBarWidth(0.4f); // set custom bar width


        barChart.setData(data);

        // Maps each bar index back to its item: out-of-range values get an empty label, and all
        // others get the second '-'-separated part of the item's date.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int v = (int) value;
                if (mDatas.size() > v && v >= 0) {
                    return mDatas.get(v).getDate().split("-")[1];
                } else return "";
            }
        });


    }

    /**
     * 初始化BarDataSet，柱状图样式
     *
     * @param barDataSet 柱状图数据
     * @param color      柱状图颜色
     */
    private void initBarDataSet(BarDataSet barDataSet, int color) {
        // Also hides the value text above each bar, turns off highlighting, and sets a 15-size
        // legend form with zero line width.
        barDataSet.setColor(color);
        barDataSet.setFormLineWidth(0f);
        barDataSet.setFormSize(15.f);
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(false);

    }


}
