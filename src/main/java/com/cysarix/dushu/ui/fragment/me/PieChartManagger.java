/*
 * Wraps one PieChart: the constructor applies shared styling and a bottom legend, then
 * showSolidPieChart or showRingPieChart builds a single data set from the given entries and colors
 * and attaches it. The ring variant opens a transparent centre hole and labels slices through
 * PercentFormatter_2, while the solid variant uses the library's PercentFormatter. Because percent
 * values are on, each label shows the slice's share of the total, so counts 3 and 1 show as 75.0 %
 * and 25.0 %.
 */
package com.cysarix.dushu.ui.fragment.me;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

public class PieChartManagger {

    public PieChart pieChart;

    /**
     * Each new manager reapplies these defaults, including a closed hole, so showRingPieChart must
     * run after construction to get the ring.
     */
    public PieChartManagger(PieChart pieChart) {
        this.pieChart = pieChart;
        initPieChart();
    }

    /**
     * 饼状图初始化
     */
    private void initPieChart() {
        // Solid by default; showRingPieChart reopens the hole and resizes it.
        pieChart.setDrawHoleEnabled(false);//显示为环状还是实心圆
        pieChart.setHoleRadius(45f);//实心圆环状的内径,大小为饼状图的百分比
        pieChart.setTransparentCircleRadius(30f);//半透明环的半径,，默认是比半径大1些
        pieChart.setTransparentCircleColor(Color.TRANSPARENT);//环状与内容之间的颜色
        pieChart.setTransparentCircleAlpha(125);//设置半透明环的透明度
        pieChart.setRotationAngle(0f); // 开始位置
        pieChart.setRotationEnabled(false);//设置是否可以手动旋转
        // Makes the chart convert each value to its percentage of the total before formatting;
        // PercentFormatter_2 checks this flag to decide on the " %" suffix.
        pieChart.setUsePercentValues(true);//设置是否使用百分比
        pieChart.getDescription().setEnabled(false);  //设置不显示描述

        pieChart.setDrawEntryLabels(true);//设置是否显示每项的标题
        pieChart.setEntryLabelColor(Color.WHITE);//设置每项标题的颜色
        pieChart.setEntryLabelTextSize(7f);//设置每项标题的大小
        pieChart.setEntryLabelTypeface(Typeface.DEFAULT); //字体
        // Extra room above and below leaves space for the value lines and labels drawn outside the
        // slices.
        pieChart.setExtraOffsets(0, 35, 0, 35); //偏移量
        pieChart.setBackgroundColor(Color.TRANSPARENT);  //背景透明
        pieChart.setDragDecelerationFrictionCoef(0.75f);  //持续滚动时的摩擦系数

        Legend l = pieChart.getLegend();//设置比例图
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);   //水平
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);//垂直底部显示
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);//水平居左显示
        // Wrapping lets a long list of entries flow onto more legend rows instead of running off
        // the side.
        l.setWordWrapEnabled(true);
        l.setXEntrySpace(5f);
        l.setYEntrySpace(2f);
        l.setYOffset(10f);
        l.setXOffset(10f);
        l.setTextColor(Color.parseColor("#333333"));
        l.setTextSize(12f);

    }

    /**
     * 展示饼状图  加上百分比显示
     *
     * @param values
     * @param colors
     */
    public void showSolidPieChart(List<PieEntry> values, List<Integer> colors) {

        PieDataSet dataSet = new PieDataSet(values, ""); // add entries to dataset
        //设置值的颜色
        dataSet.setColors(colors);
        //显示值 true:显示 false:不显示
        dataSet.setDrawValues(true);
        //值得大小
        dataSet.setValueTextSize(14f);
        //值的颜色
        dataSet.setValueTextColor(Color.RED);
        //值的字体样式
        dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
        //竖线长度
        dataSet.setValueLinePart1Length(0.4f);
        dataSet.setValueLinePart2Length(0.4f);
        //竖线偏移
        dataSet.setValueLinePart1OffsetPercentage(80f);
        //竖线颜色
        dataSet.setValueLineColor(Color.parseColor("#a1a1a1"));
        //值的位置 INSIDE_SLICE:显示图形内侧  OUTSIDE_SLICE:显示图形外侧
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setUsingSliceColorAsValueLineColor(false);//竖线是否应与图形同色
        // No gap between slices in the solid version.
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);//按下图形时延长的力度

        PieData data = new PieData(dataSet);
        // Uses the library formatter, unlike the ring version's PercentFormatter_2.
        data.setValueFormatter(new PercentFormatter());
        pieChart.setData(data);
    }


    /**
     * 展示环形饼状图  加上百分比显示
     *
     * @param values
     * @param colors
     */
    public void showRingPieChart(List<PieEntry> values, List<Integer> colors) {


        // Overrides the constructor's solid default; the hole covers 65% of the radius and its
        // transparent color lets the background show through.
        pieChart.setDrawHoleEnabled(true);

        pieChart.setHoleRadius(65f);
        pieChart.setHoleColor(Color.TRANSPARENT);

        // Colors are applied by slice index and reused from the start when the list is shorter
        // than the entries.
        PieDataSet dataSet = new PieDataSet(values, ""); // add entries to dataset
        //设置值的颜色
        dataSet.setColors(colors);
        //显示值 true:显示 false:不显示
        dataSet.setDrawValues(true);
        //值得大小
        dataSet.setValueTextSize(12f);
        //值的颜色
        dataSet.setValueTextColor(Color.BLACK);
        //值的字体样式
        dataSet.setValueTypeface(Typeface.DEFAULT);
        //竖线长度
        dataSet.setValueLinePart1Length(0.4f);
        dataSet.setValueLinePart2Length(0.4f);
        //竖线偏移
        dataSet.setValueLinePart1OffsetPercentage(50f);
        //竖线颜色
        dataSet.setValueLineColor(Color.parseColor("#a1a1a1"));
        //值的位置 INSIDE_SLICE:显示图形内侧  OUTSIDE_SLICE:显示图形外侧
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setUsingSliceColorAsValueLineColor(false);//竖线是否应与图形同色
        // A gap of one unit separates the ring's slices.
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);//按下图形时延长的力度

        PieData data = new PieData(dataSet);
        // Passing the chart lets the formatter see that percent values are on and append " %".
        data.setValueFormatter(new PercentFormatter_2(pieChart));
        data.setDrawValues(true);
        // Replaces any data the chart held before.
        pieChart.setData(data);
    }
}
