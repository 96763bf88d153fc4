/*
 * Stand-in for the xiaowu sign-in calendar (com.xiaowu.calendar.CalendarCard), a vendored widget with
 * no published artifact: one month drawn as a 7 x 6 grid of days (weeks start on Sunday). Today is
 * ringed, the days in the "has thing" list (the signed days) and today once signed are filled, and
 * days of the neighbouring months are grey. A tap on a day of the month reports it; rightSlide and
 * leftSlide move to the next and previous month.
 */
package com.xiaowu.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarCard extends View {

    private static final int COLUMNS = 7;
    private static final int ROWS = 6;
    private static final int COLOR_MARK = Color.parseColor("#0487EF");
    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_OTHER_MONTH = Color.parseColor("#9E9E9E");

    public interface OnCellClickListener {
        /** A day of the shown month was tapped. */
        void clickDate(CustomDate date);

        /** The card now shows another month (the date is its first day shown). */
        void changeDate(CustomDate date);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private OnCellClickListener cellClickListener;
    private CustomDate showDate;
    private final List<Integer> daysHasThingList = new ArrayList<>();
    private boolean signed;
    private float cellSize;
    private float downX;
    private float downY;

    public CalendarCard(Context context, OnCellClickListener listener) {
        this(context, (AttributeSet) null);
        this.cellClickListener = listener;
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        showDate = new CustomDate();
    }

    /** The days of the shown month to mark (1-31). */
    public void setDaysHasThingList(List<Integer> days) {
        daysHasThingList.clear();
        if (days != null) {
            daysHasThingList.addAll(days);
        }
    }

    /** Marks today as signed (or not) and redraws. */
    public void setSigned(boolean signed) {
        this.signed = signed;
        invalidate();
    }

    /** Redraws with the current data. */
    public void update() {
        invalidate();
    }

    /** Shows the next month. */
    public void rightSlide() {
        moveMonth(1);
    }

    /** Shows the previous month. */
    public void leftSlide() {
        moveMonth(-1);
    }

    private void moveMonth(int delta) {
        int month = showDate.month + delta;
        int year = showDate.year;
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        showDate = new CustomDate(year, month, 1);
        invalidate();
        if (cellClickListener != null) {
            cellClickListener.changeDate(showDate);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width / (float) COLUMNS * ROWS);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellSize = Math.min(w / (float) COLUMNS, h / (float) ROWS);
        textPaint.setTextSize(cellSize / 3f);
    }

    /** The first cell's date: the Sunday on or before the 1st of the shown month. */
    private Calendar firstCell() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(showDate.year, showDate.month - 1, 1);
        calendar.add(Calendar.DATE, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return calendar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cellSize <= 0) {
            return;
        }
        Calendar today = Calendar.getInstance();
        Calendar cell = firstCell();
        float left = (getWidth() - cellSize * COLUMNS) / 2f;
        float radius = cellSize * 0.4f;
        for (int i = 0; i < COLUMNS * ROWS; i++) {
            float cx = left + (i % COLUMNS + 0.5f) * cellSize;
            float cy = (i / COLUMNS + 0.5f) * cellSize;
            int day = cell.get(Calendar.DAY_OF_MONTH);
            boolean inMonth = cell.get(Calendar.MONTH) == showDate.month - 1;
            boolean isToday = cell.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && cell.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            boolean filled = inMonth && (daysHasThingList.contains(day) || (isToday && signed));
            int textColor = inMonth ? COLOR_TEXT : COLOR_OTHER_MONTH;
            if (filled) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(COLOR_MARK);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textColor = Color.WHITE;
            } else if (isToday) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(cellSize / 20f);
                circlePaint.setColor(COLOR_MARK);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textColor = COLOR_MARK;
            }
            textPaint.setColor(textColor);
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f,
                    textPaint);
            cell.add(Calendar.DATE, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    performClick();
                    onCellClicked(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onCellClicked(float x, float y) {
        if (cellSize <= 0 || cellClickListener == null) {
            return;
        }
        int col = (int) ((x - (getWidth() - cellSize * COLUMNS) / 2f) / cellSize);
        int row = (int) (y / cellSize);
        if (x < (getWidth() - cellSize * COLUMNS) / 2f || col >= COLUMNS || row < 0 || row >= ROWS) {
            return;
        }
        Calendar cell = firstCell();
        cell.add(Calendar.DATE, row * COLUMNS + col);
        if (cell.get(Calendar.MONTH) == showDate.month - 1) {
            cellClickListener.clickDate(CustomDate.modifiDayForObject(showDate, cell.get(Calendar.DAY_OF_MONTH)));
        }
    }
}
