// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: its line, labels, grid lines and range, as the chart draws them. */
public abstract class AxisBase extends ComponentBase {
    boolean mDrawAxisLine = true;
    boolean mDrawGridLines = true;
    boolean mDrawLabels = true;
    int mAxisLineColor = Color.GRAY;
    float mAxisLineWidth = 1f;
    /** NaN: taken from the data. */
    float mAxisMinimum = Float.NaN;
    float mAxisMaximum = Float.NaN;
    float mGranularity = 1f;
    int mLabelCount = 6;
    /** Dash and gap lengths (dp) of the grid lines; null for solid lines. */
    float[] mGridDash;
    ValueFormatter mValueFormatter;

    public void setDrawAxisLine(boolean draw) {
        mDrawAxisLine = draw;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean draw) {
        mDrawGridLines = draw;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawLabels(boolean draw) {
        mDrawLabels = draw;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    /** Rounding of the labels to the granularity: the stand-in labels the x axis by whole steps anyway. */
    public void setGranularityEnabled(boolean enabled) {
    }

    /** The most labels the axis shows. */
    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength};
    }

    public float[] getGridDash() {
        return mGridDash;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
