// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.components;

/** A vertical axis; the stand-in draws the left one. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT }

    /** The stand-in draws no separate zero line. */
    public void setDrawZeroLine(boolean draw) {
    }
}
