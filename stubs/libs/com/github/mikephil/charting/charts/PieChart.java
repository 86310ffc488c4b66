// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A pie (or a ring, with a hole): one slice per entry, clockwise from the rotation angle, each with
 * its label on the slice and its value text (a percentage in percent mode) beside or on it.
 */
public class PieChart extends Chart<PieData> {
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mDefaultFormat = new DecimalFormat("0.#");
    /**
     * Starts false in this stub, so a pie has no hole until one is enabled; MPAndroidChart's
     * PieChart draws its hole by default.
     */
    private boolean mDrawHole;
    private float mHoleRadiusPercent = 50f;
    /**
     * Transparent by default in this stub, while the library paints the hole white unless another
     * colour is set.
     */
    private int mHoleColor = Color.TRANSPARENT;
    /**
     * Starts at 0 here, so the first slice begins at three o'clock; the library's pie starts at
     * 270 degrees, at twelve o'clock.
     */
    private float mRotationAngle;
    private boolean mUsePercentValues;
    private boolean mDrawEntryLabels = true;
    private int mEntryLabelColor = Color.WHITE;
    private float mEntryLabelTextSize = 10f;
    private Typeface mEntryLabelTypeface;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    /** The hole's radius, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
        invalidate();
    }

    /** The stand-in draws no translucent circle around the hole. */
    public void setTransparentCircleRadius(float percent) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
    }

    /** Value texts show each slice's share of the whole, in percent. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
        invalidate();
    }

    /** In dp. */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
        invalidate();
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        mEntryLabelTypeface = typeface;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing at all, whereas the library's chart writes its
        // no-data text in the view.
        if (mData == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getY();
        }
        if (total <= 0) {
            return;
        }
        float left = getPaddingLeft() + dp(mExtraOffsets[0]);
        float top = getPaddingTop() + dp(mExtraOffsets[1]);
        float right = getWidth() - getPaddingRight() - dp(mExtraOffsets[2]);
        float bottom = getHeight() - getPaddingBottom() - dp(mExtraOffsets[3]);
        boolean valuesOutside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        // room for the value texts when they sit outside the pie
        float radius = Math.min(right - left, bottom - top) / 2 * (valuesOutside ? 0.7f : 0.95f);
        if (radius <= 0) {
            return;
        }
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float hole = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        // with a hole, each slice is a thick arc between the hole's edge and the pie's
        float sliceRadius = hole > 0 ? (radius + hole) / 2 : radius;
        RectF oval = new RectF(cx - sliceRadius, cy - sliceRadius, cx + sliceRadius, cy + sliceRadius);
        mSlicePaint.setStyle(hole > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
        mSlicePaint.setStrokeWidth(radius - hole);

        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / total * 360f;
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, hole == 0, mSlicePaint);
            angle += sweep;
        }
        if (hole > 0) {
            mSlicePaint.setStyle(Paint.Style.FILL);
            mSlicePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, hole, mSlicePaint);
        }

        ValueFormatter formatter = mData.getValueFormatter();
        boolean drawValues = mData.isDrawValuesEnabled() && set.isDrawValuesEnabled();
        float labelRadius = hole > 0 ? (radius + hole) / 2 : radius * 0.6f;
        angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getY() / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            angle += sweep;

            float textY = 0;
            if (mDrawEntryLabels && entry.getLabel() != null) {
                mTextPaint.setColor(mEntryLabelColor);
                mTextPaint.setTextSize(dp(mEntryLabelTextSize));
                mTextPaint.setTypeface(mEntryLabelTypeface);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                textY = cy + sin * labelRadius;
                canvas.drawText(entry.getLabel(), cx + cos * labelRadius, textY, mTextPaint);
            }
            if (drawValues) {
                float value = mUsePercentValues ? entry.getY() / total * 100f : entry.getY();
                String text = formatter != null ? formatter.getPieLabel(value, entry) : mDefaultFormat.format(value);
                mTextPaint.setColor(set.getValueTextColor());
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setTypeface(set.getValueTypeface());
                if (valuesOutside) {
                    float r = radius + dp(6);
                    mTextPaint.setTextAlign(cos < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(text, cx + cos * r, cy + sin * r + mTextPaint.getTextSize() / 3, mTextPaint);
                } else {
                    // on the slice, under its label
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    float y = textY != 0 ? textY + mTextPaint.getTextSize() : cy + sin * labelRadius;
                    canvas.drawText(text, cx + cos * labelRadius, y, mTextPaint);
                }
            }
        }
    }
}
