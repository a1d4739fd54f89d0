/*
 * Builds a weekday header and a 6×7 grid of day TextViews once, then refills them whenever the
 * shown year and month change. showMonth writes each cell's text, colour and date string into
 * cellDates. updateBackgrounds then paints each cell from the focused date first, then the marks
 * map, then nothing. Marking or focusing repaints backgrounds only. Clicks report the row, column
 * and stored date, and each month change notifies the date-changed listener if one is set.
 */
package com.dalnelor.maingame.toolviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到日历：一页 6 行 7 列（周日开头），前后补上相邻月份的日期。
 * 日期字符串格式为 yyyy-MM-dd。
 */
public class KCalendar extends LinearLayout {

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String date);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    private static final int ROWS = 6;
    private static final int COLS = 7;
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * The strings this produces are the keys that cellDates, marks and focusedDate are compared
     * by, so callers must pass dates with zero-padded months and days.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private final TextView[][] cells = new TextView[ROWS][COLS];
    private final String[][] cellDates = new String[ROWS][COLS];
    /**
     * Maps a date string to a background resource id; entries apply in whichever month shows that
     * date, including greyed overflow days.
     */
    private final Map<String, Integer> marks = new HashMap<String, Integer>();
    /**
     * focusedRes is only read while focusedDate is non-null, so clearing the date is enough to
     * drop the focus background.
     */
    private String focusedDate;
    private int focusedRes;
    private int calendarYear;
    /**
     * calendarMonth is 1-based, unlike Calendar.MONTH, and showMonth subtracts one before setting
     * the Calendar.
     */
    private int calendarMonth;
    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    public KCalendar(Context context) {
        this(context, null);
    }

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 40 dp converted to pixels for the current screen density.
        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());

        LinearLayout weekRow = new LinearLayout(context);
        for (int col = 0; col < COLS; col++) {
            TextView week = new TextView(context);
            week.setGravity(Gravity.CENTER);
            week.setText(WEEK_NAMES[col]);
            week.setTextColor(Color.GRAY);
            weekRow.addView(week, new LayoutParams(0, cellHeight, 1));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < ROWS; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (int col = 0; col < COLS; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                // The loop indices are copied into finals so that each listener reports its own
                // cell. The date is read from cellDates at click time, so it belongs to whatever
                // month is shown then.
                final int r = row;
                final int c = col;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCalendarClickListener != null) {
                            onCalendarClickListener.onCalendarClick(r, c, cellDates[r][c]);
                        }
                    }
                });
                cells[row][col] = cell;
                rowLayout.addView(cell, new LayoutParams(0, cellHeight, 1));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        Calendar today = Calendar.getInstance();
        calendarYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to fit calendarMonth's 1-12 range.
        calendarMonth = today.get(Calendar.MONTH) + 1;
        showMonth();
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    /** 当前显示的月份，1-12 */
    public int getCalendarMonth() {
        return calendarMonth;
    }

    /**
     * month is stored as given; showMonth hands month-1 to a lenient default Calendar, so values
     * outside 1-12 roll into a neighbouring year.
     */
    public void setYearMonth(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        showMonth();
    }

    public void previousMonth() {
        // Wraps across the year boundary: January steps back to December of the previous year.
        if (calendarMonth == 1) {
            calendarMonth = 12;
            calendarYear--;
        } else {
            calendarMonth--;
        }
        showMonth();
    }

    public void nextMonth() {
        if (calendarMonth == 12) {
            calendarMonth = 1;
            calendarYear++;
        } else {
            calendarMonth++;
        }
        showMonth();
    }

    /** 给这些日期加上标记背景 */
    public void markDates(List<String> dates, int resId) {
        // Marks accumulate across calls: a repeated date takes the newer resId, and nothing here
        // removes entries. A null list throws NullPointerException.
        for (String date : dates) {
            marks.put(date, resId);
        }
        updateBackgrounds();
    }

    public void setFocusedDate(String date, int resId) {
        focusedDate = date;
        focusedRes = resId;
        updateBackgrounds();
    }

    public void clearFocusedDate() {
        focusedDate = null;
        updateBackgrounds();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.onCalendarClickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.onCalendarDateChangedListener = listener;
    }

    private void showMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(calendarYear, calendarMonth - 1, 1);
        // 第一格是本月 1 号所在那一周的周日
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        String today = format.format(new Date());
        // 42 cells always cover the whole month, since at most 6 leading days plus 31 days makes
        // 37.
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                TextView cell = cells[row][col];
                cellDates[row][col] = format.format(calendar.getTime());
                cell.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                // Days outside the shown month are greyed, and today is highlighted only when it
                // falls in the shown month.
                if (calendar.get(Calendar.MONTH) + 1 != calendarMonth) {
                    cell.setTextColor(Color.LTGRAY);
                } else if (cellDates[row][col].equals(today)) {
                    cell.setTextColor(0xFFFF6600);
                } else {
                    cell.setTextColor(Color.DKGRAY);
                }
                // Adding one day rolls across month and year ends, so the trailing cells get the
                // next month's dates.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        updateBackgrounds();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    /**
     * Every call resets all 42 backgrounds, so a date no longer focused or marked returns to
     * resource 0, meaning no background.
     */
    private void updateBackgrounds() {
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                String date = cellDates[row][col];
                if (focusedDate != null && focusedDate.equals(date)) {
                    cells[row][col].setBackgroundResource(focusedRes);
                } else if (marks.containsKey(date)) {
                    cells[row][col].setBackgroundResource(marks.get(date));
                } else {
                    cells[row][col].setBackgroundResource(0);
                }
            }
        }
    }
}
