/*
 * A SimpleDateFormat for the China locale that formats a date with a space-joined year, month and
 * day-time pattern, then splits that output on spaces and rebuilds it relative to now. Same-day
 * times get a period-of-day label and the time, the previous two days get fixed prefixes, and 3 to
 * 6 days back in the same month and week of month get a weekday name unless the day is Sunday.
 * Otherwise the month part or the full date is shown, and the result is passed through wrapFormat
 * with String.format.
 */
package com.pelnotro.eyeScope.util;

import android.support.annotation.NonNull;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 相对时间格式化
 */
public class RelativeDateFormat extends SimpleDateFormat {
    private static Locale locale = Locale.CHINA;
    private static String[] chineseWeekdays = new String[]{
            "周日", "周一",
            "周二", "周三",
            "周四", "周五",
            "周六"
    };

    private static String[] dayPeriods = new String[]{
            "中午", "凌晨", "早上", "下午", "晚上"
    };
    private String wrapFormat = "%s";

    public RelativeDateFormat() {
        this("%s", "yyyy年", "M月d日", "HH:mm");
    }

    public RelativeDateFormat(String yearFormat, String monthFormat, String dayTimeFormat) {
        // Each part must format without spaces, because format splits the output on spaces and
        // expects exactly three pieces.
        super(String.format(locale, "%s %s %s", yearFormat, monthFormat, dayTimeFormat), locale);
    }

    public RelativeDateFormat(String wrapFormat, String yearFormat,
                              String monthFormat, String dayTimeFormat) {
        this(yearFormat, monthFormat, dayTimeFormat);
        this.wrapFormat = wrapFormat;
    }

    public RelativeDateFormat(String wrapFormat) {
        this();

        this.wrapFormat = wrapFormat;
    }

    @Override
    public StringBuffer format(@NonNull Date date, @NonNull StringBuffer toAppendTo,
                               @NonNull FieldPosition pos) {
        StringBuffer result = super.format(date, toAppendTo, pos);
        // DateFormat's protected calendar, which super.format has just set to date, so field reads
        // here refer to the formatted date.
        Calendar target = calendar;
        Calendar now = Calendar.getInstance();
        int hour24 = target.get(Calendar.HOUR_OF_DAY);
        String[] yearMonthDayTime = result.toString().split(" ");
        // Hour 12 maps to index 0; otherwise 1 + hour / 6 picks index 1 for 0-5, 2 for 6-11, 3 for
        // 13-17 and 4 for 18-23, e.g. 19 gives 1 + 3 = 4.
        String timePart = (hour24 == 12 ? dayPeriods[0] : dayPeriods[1 + hour24 / 6]) + " " +
                yearMonthDayTime[2];
        String todayTime = yearMonthDayTime[1] + " " + timePart;
        String fullDateTime = yearMonthDayTime[0] + todayTime;
        // Clearing from 0 removes everything in the buffer, including any text the caller put in
        // toAppendTo before this call.
        result.delete(0, result.length());

        boolean yearEquals = now.get(Calendar.YEAR) == target.get(Calendar.YEAR);
        if (yearEquals) {
            boolean monthEquals = now.get(Calendar.MONTH) == target.get(Calendar.MONTH);
            if (monthEquals) {
                // Only reached in the same month, so the gap is a plain day-of-month difference; a
                // later date in the month goes negative and takes the default.
                int day = now.get(Calendar.DATE) - target.get(Calendar.DATE);
                switch (day) {
                    case 0:
                        result.append(timePart);
                        break;
                    case 1:
                        result.append("昨天 ");
                        result.append(timePart);
                        break;
                    case 2:
                        result.append("前天 ");
                        result.append(timePart);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        boolean weekEquals = target.get(Calendar.WEEK_OF_MONTH) == now.get(Calendar
                                .WEEK_OF_MONTH);
                        if (weekEquals) {
                            if (target.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                result.append(chineseWeekdays[target.get(Calendar.DAY_OF_WEEK) -
                                        1]).append(' ').append(timePart);
                            } else {
                                result.append(todayTime);
                            }
                        } else {
                            result.append(todayTime);
                        }
                        break;
                    default:
                        result.append(todayTime);
                        break;
                }
            } else {
                result.append(todayTime);
            }
        } else {
            result.append(fullDateTime);
        }

        int insertLength = result.length();
        // Appends the wrapped text after the plain text and then deletes the plain prefix, so the
        // same buffer is returned.
        result.append(String.format(locale, wrapFormat, result.toString()));
        result.delete(0, insertLength);

        return result;
    }
}
