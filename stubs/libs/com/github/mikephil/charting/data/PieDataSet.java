// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie, with how their value texts look. The stand-in draws no connecting lines
 * from a slice to its value text, so the value-line settings have no effect.
 */
public class PieDataSet extends DataSet<PieEntry> {

    public enum ValuePosition { OUTSIDE_SLICE }

    private float mValueTextSize = 12f;
    private int mValueTextColor = Color.BLACK;
    private Typeface mValueTypeface;
    private ValuePosition mYValuePosition;

    public PieDataSet(List<PieEntry> yVals, String label) {
        super(yVals, label);
    }

    /** One colour per slice, taken in turn. */
    public void setColors(List<Integer> colors) {
        mColors = new ArrayList<>(colors);
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTypeface(Typeface typeface) {
        mValueTypeface = typeface;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }

    public void setValueLinePart1Length(float length) {
    }

    public void setValueLinePart2Length(float length) {
    }

    public void setValueLinePart1OffsetPercentage(float percent) {
    }

    public void setValueLineColor(int color) {
    }

    public void setUsingSliceColorAsValueLineColor(boolean using) {
    }

    /** OUTSIDE_SLICE puts the value texts outside the pie; otherwise they sit on the slices. */
    public void setYValuePosition(ValuePosition position) {
        mYValuePosition = position;
    }

    public ValuePosition getYValuePosition() {
        return mYValuePosition;
    }

    /** The stand-in draws the slices edge to edge. */
    public void setSliceSpace(float space) {
    }

    /** How far a touched slice moves out: the stand-in takes no touches. */
    public void setSelectionShift(float shift) {
    }
}
