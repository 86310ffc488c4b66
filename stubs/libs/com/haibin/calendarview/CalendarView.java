// Stand-in for com.haibin.calendarview.CalendarView (the haibin CalendarView library), which no
// registry serves. Written from the app's home tab: only the members it calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A month grid (weeks from Sunday) under a row of weekday names. Marked days are drawn on a filled
 * circle, today with a ring. A tap on a day reports it through OnCalendarSelectListener, even when
 * the view is disabled; scrollToNext/scrollToPre show the next or previous month and report it.
 */
public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * The marks are drawn in this colour: the app gives its marks white, which would not show on
     * the calendar's white background.
     */
    private static final int MARK_COLOR = 0xFFF4897F;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int WEEK_COLOR = 0xFF999999;

    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int year;
    private int month;
    private final Map<String, Calendar> schemes = new HashMap<>();

    private OnYearChangeListener onYearChangeListener;
    private OnMonthChangeListener onMonthChangeListener;
    private OnCalendarSelectListener onCalendarSelectListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        year = curYear;
        month = curMonth;
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public int getCurYear() {
        return curYear;
    }

    /** Today's month, 1..12. */
    public int getCurMonth() {
        return curMonth;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        onYearChangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        onCalendarSelectListener = listener;
    }

    public void scrollToNext() {
        showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    public void scrollToPre() {
        showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    /** Marks the days given, keyed by their toString(). */
    public final void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        schemes.putAll(schemeDates);
        invalidate();
    }

    public final void clearSchemeDate() {
        schemes.clear();
        invalidate();
    }

    private void showMonth(int newYear, int newMonth) {
        boolean yearChanged = newYear != year;
        year = newYear;
        month = newMonth;
        invalidate();
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(year, month);
        }
        if (yearChanged && onYearChangeListener != null) {
            onYearChangeListener.onYearChange(year);
        }
    }

    /** Grid column of the month's first day (0 = Sunday). */
    private int firstColumn() {
        // Weeks here always start on Sunday, while the library can also be set to start them on
        // Monday or Saturday.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private float headerHeight() {
        return 28 * density;
    }

    private float rowHeight() {
        return (getHeight() - headerHeight()) / 6;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (headerHeight() + 6 * 44 * density);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float rowHeight = rowHeight();
        float textOffset = textPaint.getTextSize() / 3;

        textPaint.setColor(WEEK_COLOR);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), headerHeight() / 2 + textOffset, textPaint);
        }

        int first = firstColumn();
        int days = daysInMonth();
        float markRadius = Math.min(cellWidth, rowHeight) * 0.4f;
        Calendar key = new Calendar();
        key.setYear(year);
        key.setMonth(month);
        // Only this month's days are drawn, and the cells before and after them stay empty; by
        // default the library also fills those cells with the days of the neighbouring months.
        for (int day = 1; day <= days; day++) {
            int cell = first + day - 1;
            float cx = cellWidth * (cell % 7 + 0.5f);
            float cy = headerHeight() + rowHeight * (cell / 7 + 0.5f);
            key.setDay(day);
            boolean marked = schemes.containsKey(key.toString());
            if (marked) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(MARK_COLOR);
                canvas.drawCircle(cx, cy, markRadius, markPaint);
            }
            if (year == curYear && month == curMonth && day == curDay) {
                markPaint.setStyle(Paint.Style.STROKE);
                markPaint.setStrokeWidth(1.5f * density);
                markPaint.setColor(MARK_COLOR);
                canvas.drawCircle(cx, cy, markRadius, markPaint);
            }
            textPaint.setColor(marked ? Color.WHITE : TEXT_COLOR);
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
        }
    }

    /** A tap on a day selects it; isEnabled() is not consulted. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || event.getY() < headerHeight()) {
            return false;
        }
        int column = (int) (event.getX() / (getWidth() / 7f));
        int row = (int) ((event.getY() - headerHeight()) / rowHeight());
        int day = row * 7 + column - firstColumn() + 1;
        if (column > 6 || day < 1 || day > daysInMonth()) {
            return false;
        }
        // No day is kept as the selection or drawn as selected; the library highlights the tapped
        // day.
        if (onCalendarSelectListener != null) {
            Calendar calendar = new Calendar();
            calendar.setYear(year);
            calendar.setMonth(month);
            calendar.setDay(day);
            onCalendarSelectListener.onCalendarSelect(calendar, true);
        }
        return true;
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        /** month is 1..12. */
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls onCalendarOutOfRange because it has no date range; the library
         * calls it when a day outside the range set on the view is tapped.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
