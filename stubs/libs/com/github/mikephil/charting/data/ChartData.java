// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.data;

import java.util.List;

/** The data sets a chart draws. */
public abstract class ChartData<S> {
    private final List<S> mDataSets;
    private boolean mDrawValues = true;

    ChartData(List<S> dataSets) {
        mDataSets = dataSets;
    }

    public List<S> getDataSets() {
        return mDataSets;
    }

    /** Whether values are written beside the points; the stand-in writes them on pie slices only. */
    public void setDrawValues(boolean draw) {
        mDrawValues = draw;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
