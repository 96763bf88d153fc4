/*
 * Small parsing and formatting helpers: regex constants checked through Pattern.matches, a
 * sign-normalising number parser built on matchesRegex, a phone-number check, and two formatters
 * that turn a millisecond string into a relative Chinese day label, with or without the time. The
 * date formatters share getWeekdayName and padTwoDigits. adjustImageViewSize sizes an ImageView to
 * a given width or the screen width. No method keeps state between calls.
 */
package com.pelnotro.eyeScope.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能<br/>
 *     正则表达式工具
 */

public class RegexUtils
{
    /**
     * Each dotted part accepts 250-255, 200-249, or one to three digits whose first digit is 0 or
     * 1.
     */
    public static final String IP_REGEX = "(2(5[0-5]{1}|[0-4]\\d{1})|[0-1]?\\d{1,2})" + "(\\.(2(5[0-5]{1}|[0-4]\\d{1})|[0-1]?\\d{1,2})){3}";
    public static final String MD5_REGEX = "^([a-fA-F0-9]{32})$";
    public static final String SIGNED_NUMBER_REGEX = "-[0-9]+(\\.[0-9]+)?|[0-9]+(\\.[0-9]+)?";

    /**
     * 10~99度
     */
    public static final String ANGLE_10_99_REGEX = "^[1-9][0-9](\\.[0-9]{1,2}){0,1}$";
    /**
     * 0~9度
     */
    public static final String ANGLE_0_9_REGEX = "^[0-9](\\.[0-9]{1,2}){0,1}$";
    /**
     * 20~85度
     */
    public static final String ANGLE_20_85_REGEX = "^(([2-7][0-9]|8[0-4])(\\.[0-9]{1,2}){0,1})|85$";
    /**
     * 0~180
     */
    public static final String ANGLE_0_180_REGEX = "^(([0-9]{1,2}|(1[0-7][0-9]))(\\.[0-9]{1,2}){0,1})|180$";

    /**
     * 0 ~ ±10.00
     */
    public static final String SIGNED_ANGLE_10_REGEX = "^(\\-|\\+?)([0-9](\\.[0-9]{1,2}){0,1})|(\\-|\\+?)(10(\\.[0]{1,2}){0,1})$";

    /**
     * 0 ~ ±22.00
     */
    public static final String SIGNED_ANGLE_22_REGEX = "^(\\-|\\+?)(([0-9]|1[0-9]|2[0|1])(\\.[0-9]{1,2}){0,1})|(\\-|\\+?)(22(\\.[0]{1,2}){0,1})$";
    /**
     * 0 ~ +22  或者   -21.99 ~ 0
     */
    public static final String SIGNED_ANGLE_21_REGEX = "^((\\-|\\+?)([0-9]|1[0-9]|2[0-1])(\\.[0-9]{1,2}){0,1})|(\\+?)22$";

    /**
     * -22.00 ~ -30.00
     */
    public static final String NEGATIVE_ANGLE_22_30_REGEX = "^-((2[2-9])(\\.[0-9]{1,2}){0,1})|-30$";

    public static final String HAS_LETTER_REGEX = ".*[a-zA-Z].*";

    /**
     * 将匹配到的内容转换成数值
     * @param regex 正则表达式
     * @param input 输入的数据
     * @return double数值
     */
    public static double parseMatchedDouble(String regex, String input)
    {
        // Null or empty input returns 0, as does input that fails the regex, so these cases look
        // the same as a real zero.
        if(input == null || "".equals(input))
        {
            return 0;
        }
        // Every '+' is removed before matching, e.g. "+5.5" becomes "5.5". Otherwise, a '-' found
        // after the first position causes the last character to be dropped, e.g. "5-" becomes "5";
        // a leading '-' is left for the regex.
        if(input.indexOf("+") > -1)
        {
            input = input.replaceAll("\\+", "");
        }
        else if(input.indexOf("-") > -1)
        {
            int lst = input.lastIndexOf("-");
            if(lst > 0)
            {
                input = input.substring(0, input.length() -1);
            }
        }
        if(!matchesRegex(regex, input))
        {
            return 0;
        }
        return Double.valueOf(input);
    }

    /**
     * 判断输入的内容是否满足正则表达式
     * @param regex 正则表达式
     * @param input 输入的内容
     * @return 是否匹配
     */
    public static boolean matchesRegex(String regex, String input)
    {
        // Pattern.matches compiles the regex on each call and needs it to match the whole input,
        // not just a substring.
        return Pattern.matches(regex, input);
    }

    /**
     * 将毫秒时间转换为日期标签（不含时分）
     * @param mills 毫秒数
     * @return 日期标签
     */
    public static final String formatDateLabel(String mills)
    {
        // The label compares year, month and day-of-month only. With today the 10th, a date on the
        // 9th of the same month gives "昨天", the 4th gives difference 6 and a weekday name, and the
        // 2nd gives difference 8 and "month.day ". A date in an earlier month never gets "昨天" or a
        // weekday; a non-numeric mills makes Long.parseLong throw.
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(Long.parseLong(mills)));
        String hour = new Date(Long.parseLong(mills)).getHours() + ":" + padTwoDigits(new Date(Long.parseLong(mills)).getMinutes());

        Calendar now = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DATE);
        int week = date.get(Calendar.DAY_OF_WEEK);

        int nowyear = now.get(Calendar.YEAR);
        int nowmonth = now.get(Calendar.MONTH) + 1;
        int nowday = now.get(Calendar.DATE);

        String result;

        if (year == nowyear && month == nowmonth && day == nowday)
        {
            result = "今天";
        }
        else if (year == nowyear && month == nowmonth && nowday - day == 1)
        {
            result = "昨天";
        }
        else if (year == nowyear && month == nowmonth && nowday - day > 1 && nowday - day <= 7)
        {
            result = getWeekdayName(date);
        }
        else if (year == nowyear)
        {
            result = month + "." + day + " ";
        }
        else
        {
            result = year + "." + month + "." + day + " ";
        }
        String dateTime = result + hour;
        return result;
    }

    /**
     * 验证手机号码正则表达式
     * @param input 手机号码
     * @return 判断结果
     */
    public static boolean isPhoneNumber(String input)
    {
        // Needs exactly 11 digits starting with 1; the pattern is compiled on each call.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /**
     * 将毫秒时间转换为日期加时分的文字
     * @param mills 毫秒数
     * @return 日期和时分
     */
    public static final String formatDateTime(String mills)
    {
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(Long.parseLong(mills)));
        // Minutes are zero-padded but hours are not, e.g. 9:05, using the default time zone as
        // Calendar.getInstance does.
        String hour = new Date(Long.parseLong(mills)).getHours() + ":" + padTwoDigits(new Date(Long.parseLong(mills)).getMinutes());

        Calendar now = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DATE);
        int week = date.get(Calendar.DAY_OF_WEEK);

        int nowyear = now.get(Calendar.YEAR);
        int nowmonth = now.get(Calendar.MONTH) + 1;
        int nowday = now.get(Calendar.DATE);

        String result;

        if (year == nowyear && month == nowmonth && day == nowday)
        {
            result = "今天";
        }
        else if (year == nowyear && month == nowmonth && nowday - day == 1)
        {
            result = "昨天";
        }
        else if (year == nowyear && month == nowmonth && nowday - day > 1 && nowday - day <= 7)
        {
            result = getWeekdayName(date);
        }
        else if (year == nowyear)
        {
            result = month + "." + day + " ";
        }
        else
        {
            result = year + "." + month + "." + day + " ";
        }
        // The time is appended straight to the label, e.g. "今天9:05" today or "3.14 9:05" earlier
        // this year, where the date forms' trailing space separates the two parts.
        result += hour;
        return result;
    }

    public static Integer parseFirstInteger(String input)
    {
        // Returns the first run of digits, e.g. "abc12d34" gives 12, or null when the input has no
        // digits; a run too long for int makes Integer.valueOf throw.
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(input);
        if(m.find())
        {
            return Integer.valueOf(m.group(0));
        }
        return null;
    }

    public static String getWeekdayName(Calendar calendar)
    {
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
        // from 星期日.
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week < 0)
        {
            day_of_week = 0;
        }

        return weekdays[day_of_week];
    }

    public static String padTwoDigits(int value)
    {
        String result = "" + value;
        // E.g. 7 becomes "07"; values of 10 and up are returned unchanged.
        if (value < 10)
            result = "0" + value;
        return result;
    }

    public static void adjustImageViewSize(Context context, ImageView iv, int width)
    {
        if (context == null || iv == null)
        {
            return;
        }
        // A width below 1 falls back to the full screen width in pixels.
        if (width < 1)
            width = context.getResources().getDisplayMetrics().widthPixels;

        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        // Height wraps the content, and the maximum width plus a maximum height of five times the
        // width bound the scaled image.
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        iv.setLayoutParams(lp);
        iv.setMaxWidth(width);
        iv.setMaxHeight(width * 5);
    }
}
