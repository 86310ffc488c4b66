/*
 * Formats pie chart values with one decimal place and thousands grouping. It adds " %" to slice
 * labels only when a chart was supplied and has percent values turned on.
 */
package com.cysarix.dushu.ui.fragment.me;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class PercentFormatter_2 extends ValueFormatter {



    public DecimalFormat mFormat;

    private PieChart pieChart;

    public PercentFormatter_2() {
        // One decimal with grouping, so 1234.56 becomes "1,234.6" and 0 becomes "0.0".
        mFormat = new DecimalFormat("###,###,##0.0");
    }

    public PercentFormatter_2(PieChart pieChart) {
        this();
        this.pieChart = pieChart;
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {

        // With the no-argument constructor pieChart stays null, so slice labels then never get the
        // percent sign.
        if (pieChart != null && pieChart.isUsePercentValuesEnabled()) {
            return getFormattedValue(value);
        } else {
            return mFormat.format(value);
        }

    }
}
