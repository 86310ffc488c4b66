// Stand-in for io.feeeei.circleseekbar.CircleSeekBar, which no registry serves. Written from the
// app's plan adapters: only the members they call.
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A read-only circular progress ring: a grey ring with an arc from the top, clockwise, for the
 * share cur/max (none when max is 0, a full ring when cur reaches max).
 */
public class CircleSeekBar extends View {
    private static final int UNREACHED_COLOR = 0xFFE5E5E5;
    private static final int REACHED_COLOR = 0xFF18A1F0;

    private int maxProcess = 100;
    private int curProcess;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setMaxProcess(int max) {
        maxProcess = max;
        invalidate();
    }

    public void setCurProcess(int cur) {
        curProcess = cur;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);

        paint.setColor(UNREACHED_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (maxProcess > 0 && curProcess > 0) {
            float share = Math.min(1f, curProcess / (float) maxProcess);
            paint.setColor(REACHED_COLOR);
            canvas.drawArc(oval, -90, 360 * share, false, paint);
        }
    }
}
