/*
 * Formats timestamps as text: relative "seconds/minutes/hours ago" labels from second-based
 * strings, dates from millisecond longs, and a greeting chosen by the current hour. Each call
 * builds its own SimpleDateFormat, which uses the default locale and time zone.
 */
package cn.garlania.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/***
 * 时间转化类
 */
public class DateUtil {
    /**
     * Both arguments are epoch seconds as decimal text; Long.parseLong throws
     * NumberFormatException for null or non-numeric input.
     */
    public static String getFormatedTime(String GMTtime, String nowTime) {
        String timer = "";
        long rightNowSeconds = Long.parseLong(nowTime);
        long postSeconds = Long.parseLong(GMTtime);
        // 1.
        // N秒前：规则：right_now_time - post_time < 60秒
        if (rightNowSeconds - postSeconds < 60) {
            timer = rightNowSeconds - postSeconds + "秒前";
        }
        // 2.
        // N分钟前：规则：60秒 ≤ right_now_time - post_time < 1小时
        else if (rightNowSeconds - postSeconds < 3600) {
            timer = (rightNowSeconds - postSeconds) / 60 + "分钟前";
        }
        // 3.
        // N小时前：规则：1小时 ≤ right_now_time - post_time < 24小时
        else if (rightNowSeconds - postSeconds < 86400) {
            // Integer division truncates: a difference of 3725 seconds gives "1小时前".
            timer = (rightNowSeconds - postSeconds) / 3600 + "小时前";
        }
        // 4.
        // yyyy-mm-dd：规则：上述以外
        else {
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
            // Seconds are multiplied by 1000 because Date expects milliseconds.
            long lcc = Long.valueOf(postSeconds * 1000);
            timer = sdr.format(new Date(lcc));
        }
        return timer;

    }

    // 本方法是将long型时间格式化为String
    public static String getFormatterDate(long time, String formatter) {
        SimpleDateFormat mFormat;
        if (formatter != null) {
            mFormat = new SimpleDateFormat(formatter);// (声明转化后的格式)
        } else {
            mFormat = new SimpleDateFormat("yyyy-MM-dd");// (默认格式 yyyy-MM-dd)
        }
        return mFormat.format(new Date(time));
    }

    public static String getHourAndMinuteDate(long time) {
        return getFormatterDate(time, "HH:mm");// (求取小时数和分钟数的时间)
    }

    /**
     * 将秒级时间戳字符串按指定格式转为日期字符串
     */
    public static String strToDate(String str, String formater) {
        String result = null;

        if (str == null || formater == null)
            return result;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formater);
            if (str != null && str.length() > 0) {
                Date date;
                // Negative values are turned into whole days and added to 1970-01-01 in the
                // default time zone, so "-86400" gives 1969-12-31 and any time of day is dropped.
                if (str.startsWith("-")) {
                    int dayInterval = (int) (Long.parseLong(str) / 24 / 60 / 60);
                    GregorianCalendar calendar = new GregorianCalendar(1970, 0, 1, 0, 0, 0);
                    calendar.add(GregorianCalendar.DATE, dayInterval);
                    date = calendar.getTime();
                } else {
                    // Appending "000" turns seconds into milliseconds as text; a parse error is
                    // caught below and the method returns null.
                    date = new Date(Long.parseLong(str + "000"));
                }
                return sdf.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getHolleTime() {
        String showTime;
        Date d = new Date();
        // 7:00~12:00       上午好
        // 12:00~19:00      下午好
        // 其余             晚上好
        int hour = d.getHours();
        // Hours 7–11 give morning, 12–18 afternoon, and every other hour, including 0–6, evening;
        // the hour comes from the device's local time.
        if (hour > 6 && hour < 12) {
            showTime = "上午好!";
        } else if (hour >= 12 && hour <= 18) {
            showTime = "下午好!";
        } else {
            showTime = "晚上好!";
        }
        return showTime;
    }

    public static String getCurrentFormatterDate(){
        return getFormatterDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

}
