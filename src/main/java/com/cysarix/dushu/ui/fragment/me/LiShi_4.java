/*
 * Shows a reading-speed page: it posts to "/bookrepot/four_page", writes the quantity, speed and
 * content text into three views and plots each book's speed as a smoothed line chart. The success
 * callback builds one Entry per book, with x the book's position and y its speed. It then calls
 * setLineChartProperties, setXAxis, setYAxis and setLineData in that order before making the chart
 * visible. mDatas is shared state: the X axis formatter reads it at draw time to turn each x
 * position back into a shortened book name.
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
import com.cysarix.dushu.ui.bean.LiShi_4Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 历史功能
 */
public class LiShi_4 extends BaseFragment {

    TextView tv_reading_z,tv_reading_z_2,tv_quanguo_yuedu_sudu;
    LineChart mLineChart;

    /**
     * Books from the last successful response, in the same order as mEntries, so the book at index
     * i labels the point at x = i.
     */
    List<LiShi_4Bean.ResultBean.BookListBean> mDatas;
    ArrayList<Entry> mEntries;

    @Override
    protected void findViews(View mContentView, Bundle savedInstanceState) {

        tv_reading_z = mContentView.findViewById(R.id.tv_reading_z);
        tv_reading_z_2 = mContentView.findViewById(R.id.tv_reading_z_2);
        tv_quanguo_yuedu_sudu = mContentView.findViewById(R.id.tv_quanguo_yuedu_sudu);
        mLineChart = mContentView.findViewById(R.id.mLineChart);

    }

    @Override
    protected void initData() {
        getData();

    }

    private void getData() {
        // No request parameters are sent.
        HashMap<String, Object> map = new HashMap<>();
        NovateUtils.getInstance().Post(mContext, "/bookrepot/four_page", map, new NovateUtils.setRequestReturn<LiShi_4Bean>() {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                ToastUtils.Toast(mContext,e.getMessage());
            }

            @Override
            public void onSuccee(LiShi_4Bean mLiShi_4Bean) {

                // Only code 0 updates the views; other codes leave the page as it was, and request
                // failures only show a toast.
                if (mLiShi_4Bean.getCode()==0){
                    tv_reading_z.setText(mLiShi_4Bean.getResult().getQuantity()+"");
                    tv_reading_z_2.setText(mLiShi_4Bean.getResult().getSpeed()+"");
                    tv_quanguo_yuedu_sudu.setText(mLiShi_4Bean.getResult().getContent());
                    mDatas=mLiShi_4Bean.getResult().getBookList();

                    // A fresh list on each response, so a repeated load replaces the plotted
                    // points instead of adding to them.
                    mEntries=new ArrayList<>();

                    for (int i=0;i<mDatas.size();i++){
                        // The speed goes through its string form before parsing, so a value of 12
                        // becomes 12.0f; text that does not parse as a float makes Float.valueOf
                        // throw NumberFormatException.
                        mEntries.add(new Entry(i, Float.valueOf("" + mDatas.get(i).getBookSpeed())));
                    }
                    // Properties and axes are configured before setLineData attaches the data, so
                    // the first draw already uses the final axis settings and the label formatter.
                    setLineChartProperties(mLineChart);
                    setXAxis(mLineChart);
                    setYAxis(mLineChart);
                    setLineData(mLineChart,mEntries);

                    mLineChart.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    /**
     * 设置线形图表属性
     * @param chartView
     */
    private void setLineChartProperties(LineChart chartView) {


        //不显示描述文本
        chartView.getDescription().setEnabled(false);
        //不显示图例
        chartView.getLegend().setEnabled(false);
        //设置边框不可见
        chartView.setDrawBorders(false);
        //设置网格背景
        chartView.setDrawGridBackground(false);

        //设置是否可以触摸，如为false，则不能拖动，缩放等
        chartView.setTouchEnabled(false);

        //持续滚动时的摩擦系数
        chartView.setDragDecelerationFrictionCoef(0.9f);

        //设置是否可以拖拽
        chartView.setDragEnabled(true);

        //设置是否能扩大扩小
        chartView.setScaleEnabled(false);

        // Touch is switched off above, so this and the drag and pinch settings around it only
        // respond if touch is turned back on.
        chartView.setHighlightPerDragEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        // false则能在X轴Y轴分开伸缩
        chartView.setPinchZoom(true);

        chartView.setDoubleTapToZoomEnabled(false);
        chartView.zoom(0f,0f,0,0);


        //设置动画效果
        chartView.animateXY(700, 700, Easing.EaseInSine,Easing.EaseInSine);
    }

    /**
     * 折线图X轴设置
     * @param mLineChart
     */
    private void setXAxis(LineChart mLineChart) {

        XAxis xAxis = mLineChart.getXAxis();

        //X轴字体的颜色
        xAxis.setTextColor(mContext.getResources().getColor(R.color.text_title));

        //字体的大小
        xAxis.setTextSize(8f);

        //设置X轴线
        xAxis.setDrawAxisLine(true);

        //绘制网格线
        xAxis.setDrawGridLines(false);
        //设置X轴值位置  BOTTOM 属于底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //X轴的刻度间隔
        xAxis.setGranularity(1f);

        xAxis.setAxisLineWidth(1f);
        // Starting the axis at 0 puts the first entry, x = 0, at the left edge.
        xAxis.setAxisMinimum(0f);
        // Asks for up to ten labels; with a granularity of 1 they land on whole positions, which
        // match the entry indices.
        xAxis.setLabelCount(10);
        xAxis.setAxisLineColor(mContext.getResources().getColor(R.color.text_title));
        // Keeps the first and last labels inside the chart instead of letting them be clipped at
        // the edges.
        xAxis.setAvoidFirstLastClipping(true);

        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);

        // X轴标签显示书名，超过两个字时截断
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                // Truncates the axis value to a list index; with granularity 1 the value is whole,
                // so 3.0 gives index 3.
                int index=(int)value;
                // Positions outside the book list get an empty label, which covers ticks before
                // the first or past the last entry.
                if (mDatas.size()>index&&index>=0){
                    // Names longer than two characters keep their first two characters plus a dot,
                    // so a four-character name shows as two characters and "."; a name of two
                    // characters or fewer is shown whole.
                    if (mDatas.get(index).getBookName().length()>2){
                        return  mDatas.get(index).getBookName().substring(0,2)+".";
                    }else {
                        return  mDatas.get(index).getBookName();
                    }
                }else {
                    return "";
                }
            }
        });


        // Redraws so the new axis settings take effect.
        mLineChart.invalidate();
    }

    /**
     * 折线图y轴设置
     * @param mLineChart
     */
    private void setYAxis(LineChart mLineChart) {

        YAxis leftAxis = mLineChart.getAxisLeft();
        YAxis rightAxis = mLineChart.getAxisRight();

        rightAxis.setEnabled(false);//右边收的Y轴不可见

        //设置y轴上的文字
        leftAxis.setTextColor(mContext.getResources().getColor(R.color.text_title));

        leftAxis.setAxisLineColor(mContext.getResources().getColor(R.color.text_title));

        leftAxis.setTextSize(8f);

        // Speeds are plotted from a floor of 0 upward.
        leftAxis.setAxisMinimum(0f);

        //绘制网格线
        leftAxis.setDrawGridLines(true);
        //设置显示Y轴线
        leftAxis.setDrawAxisLine(true);
        rightAxis.setDrawAxisLine(false);
        //可设置y轴上小数点的位数(无效的)
        leftAxis.setGranularityEnabled(false);
        // In this library setGranularity also switches granularity back on, so after this line the
        // left axis keeps at least a one-unit step between labels despite the call above.
        leftAxis.setGranularity(1f);
        //设置虚线
        leftAxis.enableGridDashedLine(5, 10, 0);

        //不绘制零线
        leftAxis.setDrawZeroLine(false);
        leftAxis.setEnabled(true);

    }

    private void setLineData(LineChart chart, ArrayList<Entry> entries) {

        // Clears touch and highlight tracking before new data is attached.
        chart.resetTracking();

        //数据集 集合
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        //数据集
        LineDataSet set1 = new LineDataSet(entries, "");

        // Binds the set to the left axis, the only Y axis setYAxis leaves enabled.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        //显示高亮焦点线条
        set1.setHighlightEnabled(true);
        //设置关键点属性
        set1.setCircleRadius(2f);
        set1.setCircleColor(Color.parseColor("#374D6A"));
        //设置关键点的内圆点是否可见
        set1.setDrawCircleHole(false);

        set1.enableDashedHighlightLine(10f, 5f, 0f);// 设置高亮线为虚线
        //设置高亮线的宽度
        set1.setHighlightLineWidth(1f);
        set1.setHighLightColor(Color.parseColor("#3baff2"));

        //添加线1
        dataSets.add(set1); // add the data sets

        //被选中后十字线是否可见
        set1.setDrawHorizontalHighlightIndicator(true);
        set1.setDrawVerticalHighlightIndicator(true);
        // 设置曲线模式
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        //添加颜色
        set1.setColor(Color.parseColor("#3baff2"));
        //设置曲线平滑程度
        set1.setCubicIntensity(0.1f);
        //显示关键点圆圈
        set1.setDrawCircles(true);

        //折线是否填充颜色
        set1.setDrawFilled(true);

        //设置变成渐变图片
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_red);
            set1.setFillDrawable(drawable);//添加渐变图片
        } else {
            // Below API 18 a plain black fill is used instead of the gradient drawable.
            set1.setFillColor(Color.BLACK);
        }

        //数据集 数据
        LineData mLineData = new LineData(dataSets);
        // Hides the number above each point, so speeds appear only as line height.
        mLineData.setDrawValues(false);
        // set data
        chart.setData(mLineData);
        // Redraws with the new data; setData has replaced any line drawn earlier.
        chart.invalidate();
    }


    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_lishi_4;
    }
}
