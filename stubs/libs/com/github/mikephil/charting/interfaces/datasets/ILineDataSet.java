// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.interfaces.datasets;

/** A line chart's data set, as the element type of the list handed to LineData. */
public interface ILineDataSet {
}
