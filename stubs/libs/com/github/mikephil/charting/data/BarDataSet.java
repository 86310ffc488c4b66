// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.data;

import java.util.List;

/** One series of bars. */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** The legend's form for this series: the stand-in draws no legend. */
    public void setFormLineWidth(float width) {
    }

    public void setFormSize(float size) {
    }
}
