// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The entries of one series, with its colours. */
public abstract class DataSet<E extends Entry> {
    private final List<E> mEntries;
    List<Integer> mColors = new ArrayList<>();
    boolean mDrawValues = true;

    /** The label would name the series in a legend, which the stand-in charts don't draw. */
    public DataSet(List<E> entries, String label) {
        mEntries = entries;
        mColors.add(Color.GRAY);
    }

    public List<E> getEntries() {
        return mEntries;
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    /** The colour of the entry at index, taking the colours in turn. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setDrawValues(boolean draw) {
        mDrawValues = draw;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /** The stand-in charts take no touches, so nothing is ever highlighted. */
    public void setHighlightEnabled(boolean enabled) {
    }
}
