// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;

/** Turns a value into the text a chart draws: axis labels and pie slice values. */
public abstract class ValueFormatter {
    private final DecimalFormat mDefault = new DecimalFormat("0.##");

    public String getFormattedValue(float value) {
        return mDefault.format(value);
    }

    /** A pie slice's value text; value is a percentage when the chart uses percent values. */
    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
