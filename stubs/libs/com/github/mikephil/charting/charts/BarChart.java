// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** A bar from zero up to each entry's y, centred on its x, the data's bar width wide. */
public class BarChart extends BarLineChartBase<BarData> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub ignores the flag and never draws bar shadows, unlike MPAndroidChart, where true
     * draws a grey area behind each bar.
     */
    public void setDrawBarShadow(boolean draw) {
    }

    /**
     * Ignored in this stub; MPAndroidChart uses it to highlight a whole stacked bar rather than
     * one entry.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected float[] dataXRange() {
        if (mData == null) {
            return null;
        }
        float half = mData.getBarWidth() / 2;
        float[] r = null;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                if (r == null) {
                    r = new float[]{e.getX() - half, e.getX() + half};
                } else {
                    r[0] = Math.min(r[0], e.getX() - half);
                    r[1] = Math.max(r[1], e.getX() + half);
                }
            }
        }
        return r;
    }

    @Override
    protected float[] dataYRange() {
        if (mData == null) {
            return null;
        }
        float[] r = null;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                if (r == null) {
                    r = new float[]{e.getY(), e.getY()};
                } else {
                    r[0] = Math.min(r[0], e.getY());
                    r[1] = Math.max(r[1], e.getY());
                }
            }
        }
        return r;
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        float zero = Math.max(yMin(), 0f);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(px(e.getX() - half), py(Math.max(e.getY(), zero)),
                        px(e.getX() + half), py(Math.min(e.getY(), zero)), mPaint);
            }
        }
    }
}
