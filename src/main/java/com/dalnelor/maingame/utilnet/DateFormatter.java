/*
 * Formats the current time or a given epoch millisecond value with SimpleDateFormat in the default
 * time zone and locale, reached through a lazily created singleton that holds no state. Each
 * method builds its own formatter, so calls do not interfere. formatToday and formatDateMillis fix
 * the pattern to year-month-day.
 */
package com.dalnelor.maingame.utilnet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

  private static DateFormatter instance = null;

  private DateFormatter() {
  }

  /**
   * synchronized ensures concurrent first calls still create only one instance.
   */
  public static synchronized DateFormatter getInstance() {
    if (instance == null) {
      instance = new DateFormatter();
    }
    return instance;
  }

  public String formatCurrentTime(String pattern) {
    long millisEpoch = System.currentTimeMillis();
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    Date date = new Date(millisEpoch);
    String strTime = sdf.format(date);
    return strTime;
  }

  // 当前日期 yyyy-MM-dd
  public String formatToday() {
    long millisEpoch = System.currentTimeMillis();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date(millisEpoch);
    String strTime = sdf.format(date);
    return strTime;
  }

  // 毫秒数： 1473840000000
  public String formatDateMillis(long millisEpoch) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date(millisEpoch);
    String strTime = sdf.format(date);
    return strTime;
  }

  // 毫秒数： 1473840000000
  public String formatMillisWith(long millisEpoch,String pattern) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    Date date = new Date(millisEpoch);
    String strTime = sdf.format(date);
    return strTime;
  }

}
