// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.data;

import java.util.Arrays;

/** The bar series of a bar chart, and the bars' width in x units. */
public class BarData extends ChartData<BarDataSet> {
    private float mBarWidth = 0.8f;

    public BarData(BarDataSet... sets) {
        super(Arrays.asList(sets));
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }
}
