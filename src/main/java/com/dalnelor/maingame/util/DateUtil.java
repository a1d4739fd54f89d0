/*
 * Turns epoch timestamps and date strings into formatted text and back, and reports the current
 * date, time and weekday. Each formatting method builds its own SimpleDateFormat, using the
 * device's default time zone and, except in parseDateToSeconds, its default locale.
 * formatTimestamp chooses seconds or milliseconds by string length and hands off to
 * formatMillisWithPattern or formatEpochSeconds. formatTimeAgo round-trips a millisecond string
 * through the date-time pattern to compare it with now, and daysBetween compares two dates cut to
 * midnight. No state is shared between calls, so the methods can be called in any order.
 */
package com.dalnelor.maingame.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

  private static final String PATTERN_TIME = "HH:mm:dd";
  public static final String PATTERN_MONTH_DAY_TIME = "MM-dd HH:mm:ss";
  public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
  public static final String PATTERN_DATE = "yyyy-MM-dd";
  public static final String PATTERN_CHINESE_DATE_TIME = "yyyy年MM月dd日 HH时mm分ss秒";
  public static final String PATTERN_CHINESE_DATE = "yyyy年MM月dd日";

  /**
   * Single-field patterns used by the currentX getters; each formats one part of the present
   * moment, e.g. "MM" gives a zero-padded month such as "07".
   */
  private static final String PATTERN_YEAR = "yyyy";
  private static final String PATTERN_MONTH = "MM";
  private static final String PATTERN_DAY = "dd";
  private static final String PATTERN_HOUR = "HH";
  private static final String PATTERN_MINUTE = "mm";
  private static final String PATTERN_SECOND = "ss";

  private static final String PATTERN_CHINESE_MONTH_DAY = "MM月dd日";

  // 毫秒数 --> 指定格式
  @SuppressLint("SimpleDateFormat")
  public static String formatEpochMillis(Long timestamp, String pattern) {
    // A new formatter per call keeps callers from sharing SimpleDateFormat's internal state, which
    // is not thread-safe; a null timestamp throws NullPointerException when unboxed.
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    Date date = new Date(timestamp);
    String strTime = sdf.format(date);
    return strTime;
  }

  // 获取系统当前日期(年)
  public static String currentYear() {
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_YEAR);
    Date date = new Date();
    String strDate = dateFormat.format(date);
    return strDate;
  }

  // 获取系统当前日期(月)
  public static String currentMonth() {
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_MONTH);
    Date date = new Date();
    String strDate = dateFormat.format(date);
    return strDate;
  }

  // 获取系统当前日期(日)
  public static String currentDay() {
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_DAY);
    Date date = new Date();
    String strDate = dateFormat.format(date);
    return strDate;
  }

  // 获取系统当前日期(时)
  public static String currentHour() {
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_HOUR);
    Date date = new Date();
    String strDate = dateFormat.format(date);
    return strDate;
  }

  // 获取系统当前日期(分)
  public static String currentMinute() {
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_MINUTE);
    Date date = new Date();
    String strDate = dateFormat.format(date);
    return strDate;
  }

  // 获取系统当前日期(秒)
  public static String currentSecond() {
    SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_SECOND);
    Date date = new Date();
    String strDate = dateFormat.format(date);
    return strDate;
  }

  // 时间戳 --> yyyy-MM-dd
  public static String formatSecondsAsDate(String seconds) {
    // Empty input returns "" here without reaching formatTimestamp.
    return StringUtils.isNotEmpty(seconds) ? formatTimestamp(seconds, PATTERN_DATE) : "";
  }

  // 长度超过10位按毫秒处理，否则按秒处理
  public static String formatTimestamp(String seconds, String pattern) {
    String strTime = "";
    if (StringUtils.isNotEmpty(seconds)) {
      // Strings longer than ten characters are read as milliseconds: "1473840000000" (13
      // characters) goes to formatMillisWithPattern, while "1473840000" (10 characters) is
      // multiplied by 1000 in formatEpochSeconds, so both reach the same instant. Non-numeric text
      // makes Long.parseLong throw NumberFormatException, which is not caught.
      strTime = seconds.length() > 10 ? formatMillisWithPattern(Long.parseLong(seconds), pattern) :
          formatEpochSeconds(Long.parseLong(seconds), pattern);
    }
    return strTime;
  }

  @SuppressLint("SimpleDateFormat")
  public static String formatMillisWithPattern(Long timestamp, String pattern) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    Date date = new Date(timestamp);
    String strTime = sdf.format(date);
    return strTime;
  }

  // 秒数 --> 毫秒数 --> 指定格式
  @SuppressLint("SimpleDateFormat")
  public static String formatEpochSeconds(Long seconds, String pattern) {
    // The Long is unboxed and the product computed as long, so 1473840000 becomes 1473840000000
    // without int overflow.
    Long millisEpoch = seconds * 1000;
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    String strTime = sdf.format(new Date(millisEpoch));
    return strTime;
  }

  // 毫秒数 --> yyyy-MM-dd HH:mm:ss
  public static String formatMillisAsDateTime(String millis) {
    // The input must be a decimal millisecond count; parse failures propagate as
    // NumberFormatException.
    return formatEpochMillis(Long.parseLong(millis), PATTERN_DATE_TIME);
  }

  // 日期字符串 --> 秒数
  public static String parseDateToSeconds(String strDate, String pattern) {
    // Only this formatter fixes the locale to Locale.CHINA; the time zone is still the device
    // default, so the same text yields different seconds on devices set to different zones.
    SimpleDateFormat simpleFormat = new SimpleDateFormat(pattern, Locale.CHINA);
    String seconds = null;
    try {
      Date date = simpleFormat.parse(strDate);
      // Whole seconds of any date: 1473840000000 ms gives "1473840000", 946656000000 gives
      // "946656000".
      seconds = String.valueOf(date.getTime() / 1000);
      AppLog.logInfo("--444444---", seconds);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Null whenever parsing fails.
    return seconds;
  }

  // 毫秒数： 1473840000000
  public static long currentMillis() {
    return System.currentTimeMillis();
  }

  // 获取当前时间  2016-07-07
  public static String todayDate() {
    SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATE);
    Date date = new Date(currentMillis());
    String strTime = sdf.format(date);
    return strTime;
  }

  // 获取当前时间 2016-08-05 10:48:54
  public static String nowDateTime() {
    SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATE_TIME);
    Date date = new Date(currentMillis());
    String strTime = sdf.format(date);
    return strTime;
  }

  // 距现在多久：x天前 / x小时前 / x分前；出错时原样返回
  public static String formatTimeAgo(String curTime) {
    String timeAgo = "";
    if (StringUtils.isNotEmpty(curTime)) {
      try {
        // Formatting and reparsing with the date-time pattern drops milliseconds, and nowDateTime
        // does the same for the present, so both operands are whole seconds.
        String formatTimeStr = formatMillisAsDateTime(curTime);
        SimpleDateFormat sFormat = new SimpleDateFormat(PATTERN_DATE_TIME);
        Date date = sFormat.parse(formatTimeStr);
        Date dateNow = sFormat.parse(nowDateTime());
        // diff is the given time minus now, so past times are negative, and each part is signed.
        // Example: 90 minutes ago gives diff -5400000, day 0, hour -1 and min -90 - 0 + 60 = -30,
        // so the day test fails and the result is "1小时前".
        long diff = date.getTime() - dateNow.getTime();
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        if (Math.abs(day) > 0) {
          timeAgo = Math.abs(day) + "天前";
        } else if (Math.abs(hour) > 0) {
          timeAgo = Math.abs(hour) + "小时前";
        } else if (Math.abs(min) > 0) {
          timeAgo = Math.abs(min) + "分前";
        } else {
          // Gaps under one minute, in either direction, still report one minute.
          timeAgo = "1分前";
        }
      } catch (Exception e) {
        timeAgo = curTime;
        AppLog.logInfo("时间出错", e.getMessage());
      }

    }
    return timeAgo;
  }

  // 两个时间之间的天数
  public static int daysBetween(String strStartDate, String strEndDate) {
    SimpleDateFormat sFormat = new SimpleDateFormat(PATTERN_DATE);
    Date startDate = null;
    Date endDate = null;
    try {
      startDate = sFormat.parse(strStartDate);
      endDate = sFormat.parse(strEndDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // Both dates are set to midnight in the default zone before subtracting, so "2016-07-07" to
    // "2016-07-10" gives 3, and a start after the end gives a negative count.
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(startDate);
    cal1.set(Calendar.HOUR_OF_DAY, 0);
    cal1.set(Calendar.MINUTE, 0);
    cal1.set(Calendar.SECOND, 0);
    cal1.set(Calendar.MILLISECOND, 0);
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(endDate);
    cal2.set(Calendar.HOUR_OF_DAY, 0);
    cal2.set(Calendar.MINUTE, 0);
    cal2.set(Calendar.SECOND, 0);
    cal2.set(Calendar.MILLISECOND, 0);
    long diffMillis = (cal2.getTime().getTime() - cal1.getTime().getTime());
    // Division by 86400000 ms truncates toward zero: 259200000 ms becomes 3.
    int betweenDays = (int) (diffMillis / (24 * 60 * 60 * 1000));

    return betweenDays;
  }

  // 当前是星期几，如 星期日
  public static String getChineseWeekday() {
    String week = "";
    Calendar c = Calendar.getInstance();
    c.setTime(new java.util.Date(currentMillis()));
    // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7) in the default zone; each value maps to a
    // Chinese weekday name that is also printed to standard output.
    int dayForWeek = c.get(Calendar.DAY_OF_WEEK);
    switch (dayForWeek) {
      case Calendar.SUNDAY:
        week += "星期日";
        System.out.println("星期日");
        break;
      case Calendar.MONDAY:
        week += "星期一";
        System.out.println("星期一");
        break;
      case Calendar.TUESDAY:
        week += "星期二";
        System.out.println("星期二");
        break;
      case Calendar.WEDNESDAY:
        week += "星期三";
        System.out.println("星期三");
        break;
      case Calendar.THURSDAY:
        week += "星期四";
        System.out.println("星期四");
        break;
      case Calendar.FRIDAY:
        week += "星期五";
        System.out.println("星期五");
        break;
      case Calendar.SATURDAY:
        week += "星期六";
        System.out.println("星期六");
        break;
    }
    return week;
  }

}
