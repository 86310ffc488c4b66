package com.evletor.library.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evletor.library.R;

import java.util.ArrayList;

/**
 * 滚轮选择器: a column of texts with the selected one in the middle. Dragging moves the items;
 * on release the wheel snaps to the nearest item and reports it through endSelect. While
 * dragging, selecting reports each item that reaches the middle. setDefault reports nothing.
 */
public class WheelView extends View {
    /** Rows shown: the selected one and two above and below it. */
    private static final int SHOW_COUNT = 5;
    private static final long SNAP_DURATION = 150;

    private final float itemHeight;
    private final float textSize;
    private final float selectedTextSize;
    private final int textColor;
    private final int selectedTextColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    /** How far the items are moved down from their rest position, in pixels. */
    private float offset;
    private float lastY;
    private ValueAnimator snapAnimator;
    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textColor = ContextCompat.getColor(context, R.color.text_A5B5C4);
        selectedTextColor = ContextCompat.getColor(context, R.color.text_title);
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(ContextCompat.getColor(context, R.color.text_cccccc));
    }

    /**
     * Keeps the selected index, moved to the last item when the new list is shorter.
     */
    public void setData(ArrayList<String> data) {
        this.data = data;
        if (selected > data.size() - 1) {
            selected = Math.max(data.size() - 1, 0);
        }
        offset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        selected = index;
        offset = 0;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        return data.get(selected);
    }

    public String getItemText(int index) {
        return data.get(index);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * SHOW_COUNT) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int half = SHOW_COUNT / 2 + 1;
        for (int i = selected - half; i <= selected + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            float y = centerY + (i - selected) * itemHeight + offset;
            boolean middle = Math.abs(y - centerY) < itemHeight / 2;
            paint.setTextSize(middle ? selectedTextSize : textSize);
            paint.setColor(middle ? selectedTextColor : textColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                }
                lastY = event.getY();
                // the popup's window must not take the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(event.getY() - lastY);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snap();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the items by dy (down when positive). An item that comes within half a row of the
     * middle becomes the selected one. Past either end the items move at most half a row.
     */
    private void moveBy(float dy) {
        offset += dy;
        int old = selected;
        while (offset > itemHeight / 2 && selected > 0) {
            selected--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && selected < data.size() - 1) {
            selected++;
            offset += itemHeight;
        }
        offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
        if (selected != old && onSelectListener != null) {
            onSelectListener.selecting(selected, data.get(selected));
        }
        invalidate();
    }

    private void snap() {
        snapAnimator = ValueAnimator.ofFloat(offset, 0);
        snapAnimator.setDuration(SNAP_DURATION);
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                offset = 0;
                invalidate();
                if (onSelectListener != null && !data.isEmpty()) {
                    onSelectListener.endSelect(selected, data.get(selected));
                }
            }
        });
        snapAnimator.start();
    }

    public interface OnSelectListener {
        /** The wheel came to rest on item id after a drag. */
        void endSelect(int id, String text);

        /** Item id reached the middle during a drag. */
        void selecting(int id, String text);
    }
}
