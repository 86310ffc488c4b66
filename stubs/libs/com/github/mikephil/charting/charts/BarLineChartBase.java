// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * A chart on x and y axes (lines, bars): the left axis with its labels and grid lines, the x axis at
 * the bottom with labels from its formatter, and the series drawn by the subclass in between.
 * The right axis is not drawn.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mYFormat = new DecimalFormat("0.##");

    /** The drawing area and the ranges it shows, set at each draw for {@link #px} and {@link #py}. */
    private float mLeft, mTop, mRight, mBottom;
    private float mXMin, mXMax, mYMin, mYMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBorders(boolean draw) {
    }

    public void setDrawGridBackground(boolean draw) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** The stand-in always shows the whole data. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
    }

    public void resetTracking() {
    }

    /** The x range of the data: {min, max}, or null when there is none. */
    protected abstract float[] dataXRange();

    /** The y range of the data: {min, max}, or null when there is none. */
    protected abstract float[] dataYRange();

    protected abstract void drawSeries(Canvas canvas);

    /** The x position in the view of the value x. */
    protected float px(float x) {
        return mLeft + (x - mXMin) / (mXMax - mXMin) * (mRight - mLeft);
    }

    /** The y position in the view of the value y. */
    protected float py(float y) {
        return mBottom - (y - mYMin) / (mYMax - mYMin) * (mBottom - mTop);
    }

    protected float contentTop() {
        return mTop;
    }

    protected float contentBottom() {
        return mBottom;
    }

    protected float yMin() {
        return mYMin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] xr = dataXRange();
        float[] yr = dataYRange();
        if (mData == null || xr == null || yr == null) {
            return;
        }
        mXMin = Float.isNaN(mXAxis.getAxisMinimum()) ? xr[0] : mXAxis.getAxisMinimum();
        mXMax = Float.isNaN(mXAxis.getAxisMaximum()) ? xr[1] : mXAxis.getAxisMaximum();
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1;
        }
        mYMin = Float.isNaN(mAxisLeft.getAxisMinimum()) ? Math.min(0f, yr[0]) : mAxisLeft.getAxisMinimum();
        mYMax = Float.isNaN(mAxisLeft.getAxisMaximum()) ? yr[1] : mAxisLeft.getAxisMaximum();
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }

        int yCount = Math.max(2, mAxisLeft.getLabelCount());
        String[] yLabels = new String[yCount];
        mLabelPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float yLabelWidth = 0;
        for (int i = 0; i < yCount; i++) {
            yLabels[i] = mYFormat.format(mYMin + i * (mYMax - mYMin) / (yCount - 1));
            yLabelWidth = Math.max(yLabelWidth, mLabelPaint.measureText(yLabels[i]));
        }
        boolean yLabelsShown = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
        boolean xLabelsShown = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        float gap = dp(4);
        mLeft = getPaddingLeft() + dp(mExtraOffsets[0]) + gap + (yLabelsShown ? yLabelWidth + gap : 0);
        mRight = getWidth() - getPaddingRight() - dp(mExtraOffsets[2]) - gap * 3;
        mTop = getPaddingTop() + dp(mExtraOffsets[1]) + dp(mAxisLeft.getTextSize());
        mBottom = getHeight() - getPaddingBottom() - dp(mExtraOffsets[3]) - gap
                - (xLabelsShown ? dp(mXAxis.getTextSize()) + gap : 0);
        if (mRight <= mLeft || mBottom <= mTop) {
            return;
        }

        if (mAxisLeft.isEnabled()) {
            mLinePaint.setColor(mAxisLeft.getAxisLineColor());
            mLinePaint.setStrokeWidth(dp(mAxisLeft.getAxisLineWidth()));
            float[] dash = mAxisLeft.getGridDash();
            for (int i = 0; i < yCount; i++) {
                float y = mBottom - i * (mBottom - mTop) / (yCount - 1);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mLinePaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, 0));
                    mLinePaint.setStrokeWidth(1);
                    canvas.drawLine(mLeft, y, mRight, y, mLinePaint);
                    mLinePaint.setPathEffect(null);
                }
                if (yLabelsShown) {
                    mLabelPaint.setColor(mAxisLeft.getTextColor());
                    mLabelPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(yLabels[i], mLeft - gap, y + mLabelPaint.getTextSize() / 3, mLabelPaint);
                }
            }
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                mLinePaint.setStrokeWidth(dp(mAxisLeft.getAxisLineWidth()));
                canvas.drawLine(mLeft, mTop, mLeft, mBottom, mLinePaint);
            }
        }

        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawAxisLineEnabled()) {
                mLinePaint.setColor(mXAxis.getAxisLineColor());
                mLinePaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
                canvas.drawLine(mLeft, mBottom, mRight, mBottom, mLinePaint);
            }
            if (xLabelsShown) {
                drawXLabels(canvas, gap);
            }
        }

        canvas.save();
        canvas.clipRect(mLeft, getPaddingTop(), mRight, mBottom);
        drawSeries(canvas);
        canvas.restore();
    }

    /** A label at each whole step of the granularity, fewer if more than the label count would show. */
    private void drawXLabels(Canvas canvas, float gap) {
        float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
        float first = (float) Math.ceil(mXMin / step) * step + 0f; // + 0f: no "-0"
        int positions = (int) Math.floor((mXMax - first) / step) + 1;
        int maxLabels = Math.max(1, mXAxis.getLabelCount());
        if (positions > maxLabels) {
            step *= (float) Math.ceil(positions / (double) maxLabels);
        }
        ValueFormatter formatter = mXAxis.getValueFormatter();
        mLabelPaint.setTextSize(dp(mXAxis.getTextSize()));
        mLabelPaint.setColor(mXAxis.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        for (float x = first; x <= mXMax + step / 1000; x += step) {
            String label = formatter != null ? formatter.getFormattedValue(x) : mYFormat.format(x);
            canvas.drawText(label, px(x), mBottom + gap + mLabelPaint.getTextSize(), mLabelPaint);
        }
    }
}
