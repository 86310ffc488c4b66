/*
 * Draws the reading-hours trend of the history report as a smoothed line chart using
 * MPAndroidChart. initData posts to /bookrepot/two_page. On a code-0 reply the text views get the
 * total hours, the longest-reading day and the period, and each book-list item becomes one Entry
 * whose x value is its list index. The success callback then styles the chart, the X axis and the
 * Y axis, and attaches the data last. setYAxis reads the isMin flag computed just before it, and
 * the X label formatter reads mDatas.
 */
package com.cysarix.dushu.ui.fragment.me;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.evletor.library.api.NovateUtils;
import com.evletor.library.base.BaseFragment;
import com.evletor.library.utils.ToastUtils;
import com.cysarix.dushu.R;
import com.cysarix.dushu.ui.bean.LiShi_2Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 折线图
 */
public class LiShi_2 extends BaseFragment {


    TextView tv_reading_h;
    TextView tv_date;
    TextView tv_max_h;
    TextView tv_shijian_duan;
    LineChart mLineChart;

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_lishi_2;
    }

    @Override
    protected void findViews(View view, Bundle savedInstanceState) {

        tv_reading_h = (TextView) view.findViewById(R.id.tv_reading_h);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_max_h = (TextView) view.findViewById(R.id.tv_max_h);
        tv_shijian_duan = (TextView) view.findViewById(R.id.tv_shijian_duan);
        mLineChart = (LineChart) view.findViewById(R.id.mLineChart);


    }


    @Override
    protected void initData() {
        getData();
    }

    /**
     * Rebuilt on every successful response; index i in mEntries matches index i in mDatas, and the
     * X formatter relies on that match.
     */
    ArrayList<Entry> mEntries;
    List<LiShi_2Bean.ResultBean.BookListBean> mDatas;
    /**
     * True only when every hour value is below 1; setYAxis uses it to fix the Y range.
     */
    boolean isMin = false;

    private void getData() {
        // Reset before each request so that an earlier response cannot leave the flag set.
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

                    //折线图
                    mDatas = mLiShi_2Bean.getResult().getBookList();
                    mEntries = new ArrayList<>();
                    for (int i = 0; i < mDatas.size(); i++) {
                        // The value is turned into text and parsed, giving x = index and y =
                        // hours; for example, the third item with 1.5 hours becomes Entry(2, 1.5).
                        mEntries.add(new Entry(i, Float.valueOf(mDatas.get(i).getHourQuantity() + "")));
                    }

                    // 所有数值都小于1小时时才为true
                    for (int i = 0; i < mDatas.size(); i++) {
                        // Any value of 1 or more clears the flag and stops the scan: [0.3, 0.8]
                        // gives true, [0.3, 1.2] gives false, and an empty list leaves it false.
                        if (Float.valueOf(mDatas.get(i).getHourQuantity() + "") < 1) {
                            isMin = true;
                        } else {
                            isMin = false;
                            break;
                        }
                    }

                    //设置基本属性
                    setLineChartProperties(mLineChart);
                    //设置X轴属性
                    setXAxis(mLineChart);
                    //设置Y轴属性
                    setYAxis(mLineChart);
                    // 设置数据
                    setLineData(mLineChart, mEntries);
                    mLineChart.setVisibility(View.VISIBLE);


                }
            }
        });
    }


    /**
     * Turns off the description, legend, border and grid background, disables touch and scaling,
     * and starts a 700 ms ease-in animation on both axes. With touch disabled, the drag and
     * highlight settings below have no visible effect.
     */
    private void setLineChartProperties(LineChart mLineChart) {

        mLineChart.getDescription().setEnabled(false);
        //折线图例 标签 设置
        Legend legend = mLineChart.getLegend();
        legend.setEnabled(false);
        mLineChart.setDrawBorders(false);
        mLineChart.setDrawGridBackground(false);
        //是否可以触摸
        mLineChart.setTouchEnabled(false);
        // 阻尼摩擦系数
        mLineChart.setDragDecelerationFrictionCoef(0.9f);
        // 设置可拖拽
        mLineChart.setDragEnabled(true);
        // 是否可以缩放
        mLineChart.setScaleEnabled(false);
        //拖动时高亮
        mLineChart.setHighlightPerDragEnabled(true);
        //X,Y轴同时缩放
        mLineChart.setPinchZoom(true);
        //双击缩放
        mLineChart.setDoubleTapToZoomEnabled(false);
        mLineChart.zoom(0, 0, 0, 0);

        //初始化动画
        mLineChart.animateXY(700, 700, Easing.EaseInSine, Easing.EaseInSine);


    }

    private void setXAxis(final LineChart mLineChart) {


        XAxis xAxis = mLineChart.getXAxis();


        xAxis.setTextColor(mContext.getResources().getColor(R.color.c_line_chart_));
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //label之间的间隔
        xAxis.setGranularity(1f);
        //X轴的宽度
        xAxis.setAxisLineWidth(1f);
        // Starts the axis at 0 so that the first entry, at x = 0, sits on the left edge.
        xAxis.setAxisMinimum(0f);
        //设置X轴显示标签数

        xAxis.setLabelCount(10);
        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.c_line_chart_));
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The float x is truncated to an index, and values outside 0..size-1 get an empty
                // label. Otherwise the date is split on '-' and its second part is shown; for
                // example, a date "a-b-c" shows "b".
                int v = (int) value;
                if (mDatas.size()>v&&v>=0){
                    return mDatas.get(v).getDate().split("-")[1];
                }else return "";
            }
        });
        mLineChart.invalidate();

    }


    private void setYAxis(LineChart mLineChart) {

        YAxis mLeftAxis = mLineChart.getAxisLeft();
        YAxis mRightAxis = mLineChart.getAxisRight();
        //去除右侧Y轴
        mRightAxis.setEnabled(false);
        mLeftAxis.setTextColor(mContext.getResources().getColor(R.color.c_line_chart_));
        mLeftAxis.setAxisLineColor(mContext.getResources().getColor(R.color.c_line_chart_));
        mLeftAxis.setTextSize(10f);
        //保证Y轴从0开始
        mLeftAxis.setAxisMinimum(0);
        //Y轴最大值
        if (isMin) {
            // When every value is under an hour, the axis is fixed to 0–2 with three labels (0, 1,
            // 2); otherwise the chart sizes the maximum to fit the data.
            mLeftAxis.setAxisMaximum(2f);
            mLeftAxis.setLabelCount(3);
        }

        mLeftAxis.setDrawGridLines(true);
        mLeftAxis.setDrawAxisLine(true);
        mRightAxis.setDrawAxisLine(false);
        // In MPAndroidChart, the setGranularity call on the next line turns granularity back on,
        // so labels still end up at least 1 apart.
        mLeftAxis.setGranularityEnabled(false);
        mLeftAxis.setGranularity(1f);
        mLeftAxis.enableGridDashedLine(5f, 10f, 0f);
        mLeftAxis.setDrawZeroLine(false);
        mLeftAxis.setEnabled(true);

    }


    private void setLineData(LineChart mLineChart, ArrayList<Entry> entries) {

        //重置
        mLineChart.resetTracking();
        ArrayList<ILineDataSet> sets = new ArrayList<>();
        LineDataSet mLinedataset = new LineDataSet(entries, "");

        // 用y轴的集合来设置参数
        mLinedataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        //点击图表线显示该点浮层
        mLinedataset.setHighlightEnabled(true);
        //圆点半径
        mLinedataset.setCircleRadius(2f);
        mLinedataset.setCircleColor(Color.parseColor("#3baff2"));
        //设置内部小圆点是否显示，是否为实心
        mLinedataset.setDrawCircleHole(false);
        mLinedataset.enableDashedHighlightLine(10f, 5f, 0f);
        mLinedataset.setHighlightLineWidth(1f);
        // 这里是设置高亮对应X轴起始线的颜色
        mLinedataset.setHighLightColor(Color.parseColor("#3baff2"));
        sets.add(mLinedataset);

        mLinedataset.setDrawHorizontalHighlightIndicator(true);
        mLinedataset.setDrawVerticalHighlightIndicator(true);


        // 渲染模式（直线、曲线、阶梯状）
        mLinedataset.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        //折线颜色色值
        mLinedataset.setColor(Color.parseColor("#3baff2"));

        // Cubic Bezier smoothing with a low intensity of 0.1 keeps the curve close to the straight
        // segments between points.
        mLinedataset.setCubicIntensity(0.1f);
        mLinedataset.setDrawCircles(true);
        /**
         * 设置折线表面填充
         */
        mLinedataset.setDrawFilled(true);
        // The gradient drawable fill is used from API 18 onward; older devices get a solid black
        // fill instead.
        if (Utils.getSDKInt() >= 18) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_red);
            mLinedataset.setFillDrawable(drawable);
        } else {
            mLinedataset.setFillColor(Color.BLACK);
        }


        LineData mLineData = new LineData(sets);
        //文字值不显示
        mLineData.setDrawValues(false);

        // setData replaces the chart's data, and invalidate redraws it with the axes configured
        // earlier.
        mLineChart.setData(mLineData);
        mLineChart.invalidate();
    }
}
