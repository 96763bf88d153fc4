/*
 * Static helpers that convert between Date, Timestamp, millisecond counts and strings in the
 * patterns declared below; the formatting and parsing methods create a new SimpleDateFormat per
 * call. The parsing helpers return null when parsing fails rather than throwing, and the OrNull,
 * OrDefault and OrNow variants differ in what they give back for missing input. The relative-date
 * and age helpers compare a date with the current time by calendar fields. The few instance
 * getters read a static Calendar that is set once, when getInstance first creates the singleton.
 */
package com.pelnotro.eyeScope.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理。
 */
public class DateUtils {

    public static final int YEAR_UNIT = 0;
    public static final int MONTH_UNIT = 1;
    public static final int WEEK_UNIT = 2;
    public static final int DAY_UNIT = 3;
    /**
     * Index 0 is blank so Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday,
     * can index the array directly.
     */
    public static final String[] WEEKDAY_NAMES = {"", "星期日", "星期一", "星期二", "星期三",
            "星期四"
            , "星期五", "星期六"
    };

    public static final String PATTERN_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String PATTERN_SECONDS = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_COMPACT_DATE = "yyyyMMdd";
    public static final String PATTERN_COMPACT_DATETIME = "yyyyMMddHHmmss";
    public static final String PATTERN_COMPACT_MILLIS = "yyyyMMddHHmmssSSS";
    public static final String PATTERN_SLASH_DATETIME = "yyyy/MM/dd HH:mm:ss";
    public static final String PATTERN_COMPACT_HOUR = "yyyyMMddHH";
    public static final String PATTERN_MONTH_DAY = "MM-dd";
    public static final long TWO_MINUTES_MILLIS = 2L * 60L * 1000L;
    /**
     * Set only by the private constructor, so it holds the moment getInstance first ran; the
     * instance getters below read that snapshot and do not advance with the clock.
     */
    private static Calendar calendar;
    private static DateUtils instance;

    private DateUtils() {
        calendar = Calendar.getInstance();
    }

    /**
     * 格式化日期。
     *
     * @param date    要格式化的日期
     * @param pattern 格式模板
     * @return 若date为null，返回null
     */
    public static String formatDateOrNull(Date date, String pattern) {
        // Returns real null for a null date, unlike formatDateOrDefault, which returns the text
        // "null".
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 从String解析日期。若解析失败，返回null。
     *
     * @param date    要解析的日期
     * @param pattern 格式模板
     */
    public static Date parseDate(String date, String pattern) {
        if (date == null || "".equals(date)) {
            return null;
        }

        // An empty or null pattern falls back to the millisecond pattern, so a value lacking
        // milliseconds then fails to parse and yields null.
        String patt = pattern == null || "".equals(pattern) ? PATTERN_MILLIS : pattern;

        SimpleDateFormat formatter = new SimpleDateFormat(patt);

        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            Logger.getInstance().info(DateUtils.class,e.getMessage());
            return null;
        }

    }

    /**
     * 格式化时间为： 今天 10:10，或者 yyyy-MM-dd HH:mm
     *
     * @param time 要格式化的时间
     * @return 格式化后的时间；长度不符时返回空串
     */
    public static String formatShortTime(String time) {
        if (time == null) {
            return "";
        }
        String s = time;

        // Only 19-character input, the length of PATTERN_SECONDS, is shortened; anything else,
        // including a 16-character value without seconds, becomes an empty string.
        if (s.length() == DateUtils.PATTERN_SECONDS.length()) {
            // Parsed as yyyy/MM/dd, and a dash-separated string as yyyy-MM-dd HH:mm:ss.
            Date date = parseSlashDate(s);
            if (date == null) {
                date = parseDate(s, PATTERN_SECONDS);
            }
            int day = toDateInt(new Date());
            int date_int = toDateInt(date);

            // Both sides are yyyyMMdd integers from toDateInt, so equality means the same calendar
            // day; the kept text runs from index 10 up to the last colon, dropping the seconds.
            if (day == date_int) {
                s = "今天 " + s.substring(10, s.lastIndexOf
                        (":"));
            } else {
                s = s.substring(0, s.lastIndexOf(":"));
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * 获取Timestamp
     *
     * @param time 时间
     * @return Timestamp对象; 解析失败时，返回null
     */
    public static Timestamp parseTimestamp(String time) {
        // Requires the full millisecond pattern; text without the .SSS part fails and yields null.
        Date date = parseDate(time, PATTERN_MILLIS);
        if (date == null) {
            return null;
        } else {
            return new Timestamp(date.getTime());
        }
    }

    /**
     * 按yyyy/MM/dd从String解析日期。若解析失败，返回null。
     */
    public static Date parseSlashDate(String date) {
        // date must not be null because trim is called first. DateFormat.parse reads from the
        // start and ignores trailing text, so a slash string with a time still yields its date,
        // while a dash-separated string fails and returns null.
        if ("".equals(date.trim())) {
            return null;
        }

        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        try {
            return formatter.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getNowWithMillis() {
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_MILLIS);
        return formatter.format(new Date());
    }

    /**
     * Lazily creates the single instance under the class lock; its constructor is what sets the
     * static calendar.
     */
    public synchronized static DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }

        return instance;
    }

    public static String getNowDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_SECONDS);
        return formatter.format(new Date());
    }

    public static String getToday() {
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_DATE);
        return formatter.format(new Date());
    }

    public static String formatTimestamp(Timestamp timestamp) {
        // Copies the timestamp's milliseconds into a plain Date; a null timestamp gives null.
        return formatDateOrNull(timestamp == null ? null : new Date(timestamp.getTime()),
                PATTERN_MILLIS);
    }

    /**
     * @return 相对于今天的日期，格式如下： 今天、昨天、一周内星期几、同一年MM-dd，其他yyyy-MM-dd
     */
    public static String formatRelativeDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        Calendar currentDate = Calendar.getInstance();

        // Day-of-year gap, carried across one year boundary; dates further apart are never
        // treated as recent.
        int dateDiff = currentDate.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
        // A date in the previous year adds that year's length: with today at day-of-year 2 and the
        // date at day 365 of a 365-day year, 2 - 365 + 365 = 2, which gives a weekday name.
        if (currentDate.get(Calendar.YEAR) - c.get(Calendar.YEAR) == 1) {
            dateDiff += c.getActualMaximum(Calendar.DAY_OF_YEAR);
        } else if (currentDate.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
            dateDiff = -1;
        }

        // A future date in the same year gives a negative gap and falls to the MM-dd branch; the
        // -1 set for other years falls to yyyy-MM-dd.
        if (dateDiff == 0) {
            return "今天";
        } else if (dateDiff == 1) {
            return "昨天";
        } else if (dateDiff >= 2 && dateDiff <= 7) {
            // 星期几
            return WEEKDAY_NAMES[c.get(Calendar.DAY_OF_WEEK)];
        } else if ((currentDate.get(Calendar.YEAR) == c.get(Calendar.YEAR))) {
            return formatDateOrDefault(date, "MM-dd");
        } else {
            return formatDateOrDefault(date, "yyyy-MM-dd");
        }
    }

    public static String formatRelativeDateTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatRelativeDate(date) + " " + formatter.format(date);
    }

    /**
     * 格式化相对时间。规则同：formatRelativeDateTime，但输入的是毫秒数
     *
     * @param timeInMillis 时间（毫秒）
     */
    public static String formatRelativeTime(long timeInMillis) {
        Date date = new Date(timeInMillis);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatRelativeDate(date) + " " + formatter.format(date);
    }

    /**
     * 格式化毫秒数，负数按0处理
     */
    public static String formatMillis(long timeInMillis, String pattern) {
        // The long goes straight to DateFormat.format(Object), which accepts a Number as epoch
        // milliseconds.
        long v = timeInMillis < 0 ? 0 : timeInMillis;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(v);
    }

    /**
     * 使用默认日期格式，解析字符串
     */
    public static Date parseDefaultDate(String str) {
        // Empty, null or "null" input gives the current time, not null; otherwise the seconds
        // pattern is used.
        return parseDateOrNow(str, null);
    }

    /**
     * 使用默认日期时间格式，格式化日期
     *
     * @param date 日期
     */
    public static String formatDefaultDateTime(Date date) {
        return formatDateOrDefault(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 从String解析日期。若字符串为空，返回当前日期；若解析失败，返回null。
     */
    public static Date parseDateOrNow(String date, String pattern) {
        String p = pattern;
        // The text "null" counts as missing, for the pattern here and for the date below.
        if (p == null || "".equals(p) || "null".equals(p)) {
            p = "yyyy-MM-dd HH:mm:ss";
        }
        if (date == null || "".equals(date) || "null".equals(date)) {
            return new Date();
        }
        Date resultDate = null;
        SimpleDateFormat sFormat = new SimpleDateFormat(p);
        try {
            resultDate = sFormat.parse(date);
        } catch (ParseException e) {
           Logger.getInstance().info(CityLoader.class,e.getMessage());
        }

        return resultDate;
    }

    /**
     * 格式化日期。
     *
     * @param date    要格式化的日期
     * @param pattern 格式模板
     * @return 若date为null，返回"null"
     */
    public static String formatDateOrDefault(Date date, String pattern) {
        if (date == null) {
            return "null";
        }

        String defFormat = pattern;
        if (pattern == null || "".equals(pattern) || "null".equals(pattern)) {
            defFormat = "yyyy-MM-dd HH:mm:ss";
        }

        return new SimpleDateFormat(defFormat).format(date);
    }

    /**
     * @return 当前年度
     */
    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * @return 当前月份
     */
    public int getMonth() {
        // Calendar.MONTH is zero-based, hence the + 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public String getMonthPadded() {

        String val;
        // Pads to two digits, so month 3 becomes "03" and 11 stays "11".
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            val = "0" + (calendar.get(Calendar.MONTH) + 1);

        } else {
            val = "" + (calendar.get(Calendar.MONTH) + 1);
        }

        return val;
    }

    /**
     * @return 本日
     */
    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getDayPadded() {
        String val;
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            val = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            val = calendar.get(Calendar.DAY_OF_MONTH) + "";
        }

        return val;
    }

    /**
     * 从表示时间单位的字符串中解析出时间单位
     *
     * @param unitName 时间单位的字符串
     * @return 时间单位(YEAR_UNIT|MONTH_UNIT|WEEK_UNIT|DAY_UNIT): YEAR_UNIT = 0; MONTH_UNIT =
     * 1; WEEK_UNIT = 2; DAY_UNIT = 3;
     */
    public static int parseTimeUnit(String unitName) {
        // Defaults to YEAR_UNIT when no unit character matches; month is tested before week and
        // day, so a name containing several takes the first match in that order. unitName must not
        // be null.
        int timeUnit = YEAR_UNIT;
        if (unitName.contains("月")) {
            timeUnit = MONTH_UNIT;
        } else if (unitName.contains("周")) {
            timeUnit = WEEK_UNIT;
        } else if (unitName.contains("天")) {
            timeUnit = DAY_UNIT;
        }

        return timeUnit;
    }

    /**
     * 根据出生日期格式化年龄，依次按岁、月、周、天返回
     */
    public static String describeAge(Date birthDate) {
        if (birthDate == null) {
            return "未填写";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDate);

        Calendar calNow = Calendar.getInstance();

        // A birth date later than now throws instead of returning a string.
        if (calNow.before(cal)) {
            // 未出生
            throw new IllegalArgumentException("The birthDay is before Now!");
        }

        // Full years: one less when this year's birthday has not yet been reached.
        int age = calNow.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
        // MONTH*100+DAY_OF_MONTH orders dates within a year since days stay under 100; with MONTH
        // index 2 and day 10 now against index 2 and day 15 at birth, 210 < 215, so the year count
        // drops by one.
        if (calNow.get(Calendar.MONTH) * 100 + calNow.get(Calendar.DAY_OF_MONTH)
                < cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        if (age > 0) {
            // 年数相差
            StringBuffer buffer = new StringBuffer();
            buffer.append(age);
            buffer.append("岁");
            return buffer.toString();
        } else {
            // Reached when age is 0; a month gap of 0 falls through to weeks,
            // then days.
            int month = (calNow.get(Calendar.YEAR) - cal.get(Calendar.YEAR)) * 12
                    + calNow.get(Calendar.MONTH) - cal.get(Calendar.MONTH);
            // As with years, a month that has not reached the birth day does not count: a 12-month
            // field gap with day 10 now and day 15 at birth gives 11.
            if (calNow.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)) {
                month--;
            }
            if (month > 0) {
                // 月数相差
                StringBuffer buffer = new StringBuffer();
                buffer.append(month);
                buffer.append("月");
                return buffer.toString();
            } else {
                // Days elapsed, carried across the year boundary (less than a month here).
                int day = calNow.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
                if (calNow.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
                    day += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                }
                // Integer division: 13 days give 1 week, while 6 days give 0, which falls through
                // to the day count.
                int week = day / 7;
                if (week > 0) {
                    // 周数相差
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(week);
                    buffer.append("周");
                    return buffer.toString();
                } else {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(day);
                    buffer.append("天");
                    return buffer.toString();
                }
            }
        }
    }

    /**
     * 从日期中减去指定数量的时间单位
     *
     * @param date 日期
     * @param age  年龄
     * @param unit 单位(YEAR_UNIT|MONTH_UNIT|WEEK_UNIT|DAY_UNIT):
     *             YEAR_UNIT = 0; MONTH_UNIT = 1; WEEK_UNIT = 2; DAY_UNIT = 3;
     * @return 减去计算后的日期
     */
    public static Date subtractUnits(Date date, int age, int unit) {
        long time = 0;
        // Widening to long first keeps the products from overflowing int; e.g. 2 weeks is
        // 2*7*24*60*60*1000 = 1,209,600,000 ms. Years count as 365 days and months as 30, and an
        // unknown unit leaves time at 0 so the date comes back unchanged.
        long age_time = age;
        switch (unit) {
            case YEAR_UNIT:
                time = age_time * 365 * 24 * 60 * 60 * 1000;
                break;
            case MONTH_UNIT:
                time = age_time * 30 * 24 * 60 * 60 * 1000;
                break;
            case DAY_UNIT:
                time = age_time * 24 * 60 * 60 * 1000;
                break;
            case WEEK_UNIT:
                time = age_time * 7 * 24 * 60 * 60 * 1000;
                break;
        }

        return new Date(date.getTime() - time);
    }

    /**
     * 将日期转换为yyyyMMdd形式的整数
     */
    public static int toDateInt(Date date) {
        // yyyyMMdd digits as an int compare in calendar order and are equal exactly for the same
        // local day.
        SimpleDateFormat sFormat = new SimpleDateFormat(PATTERN_COMPACT_DATE);
        String dateFormat = sFormat.format(date);
        return Integer.parseInt(dateFormat);
    }

}
