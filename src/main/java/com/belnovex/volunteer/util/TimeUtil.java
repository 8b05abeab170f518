/*
 * Converts Unix timestamps in seconds to formatted strings and back, compares yyyy-MM-dd dates,
 * turns a second count into a rounded hour label, and checks how long ago a millisecond time was.
 * The formatting methods multiply by 1000 because Date expects milliseconds. getStringToDate
 * divides back, and isBigDate builds on it. All patterns use the device's default time zone and
 * locale.
 */
package com.belnovex.volunteer.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.belnovex.volunteer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间处理工具类
 */
public class TimeUtil {
    /**
     * 时间戳格式化
     */
    public static String getTimeString(long time) {
        // Input is in seconds, so 1600000000 becomes 1600000000000 ms.
        Date date = new Date(time * 1000);
        DateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");

        return dateFormat.format(date);
    }

    /**
     * 获取时分秒
     */
    public static String getTimeToString(long time) {
        Date date = new Date(time * 1000);
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

        return dateFormat.format(date);
    }

    /**
     * 将时间戳转化为年月日
     */
    public static String getTimeToDate(long time) {
        Date date = new Date(time * 1000);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return dateFormat.format(date);
    }

    /**
     * 把字符串日期转化为标准时间戳
     */
    public static long getStringToDate(String time) {
        Date date;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = dateFormat.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure returns -1, which isBigDate then compares like a normal timestamp.
            // An unparsable date1 therefore never beats a valid post-1970 date2.
            return -1;
        }
        // The result is midnight of that day in the default time zone, in seconds.
        return date.getTime() / 1000;
    }

    /**
     * 比较两个日期的大小
     */
    public static boolean isBigDate(String date1, String date2) {
        // Null or short strings (fewer than 8 characters, shorter than "2020-1-1") count as date1
        // being the bigger one.
        if (date1 == null || date1.length() < 8 || date2 == null|| date2.length() < 8){
            return true;
        }
        // The comparison is strict: "2020-01-01" against itself gives false, while "2020-01-02"
        // against "2020-01-01" gives true.
        if (getStringToDate(date1) > getStringToDate(date2)) {
            return true;
        }
        return false;
    }

    public static String getTimeBySecond(Context context, int second) {
        String result = "";
        // Rounds to whole hours using the remainder. 7200 gives "2" plus the hour string. 3630
        // (remainder 30) gives the yue string, then 2, then hour. 3629 gives the yue string, then
        // 1, then hour.
        if (second >= 3600) {
            if (second % 3600 == 0) {
                result = second / 3600 + context.getResources().getString(R.string.hour);
            } else if (second % 3600 >= 30) {
                result = context.getResources().getString(R.string.yue) + (second / 3600 + 1) + context.getResources().getString(R.string.hour);
            } else if (second % 3600 < 30) {
                result = context.getResources().getString(R.string.yue) + second / 3600 + context.getResources().getString(R.string.hour);
            }
        } else {
            // Zero yields the not_max string. Any value from 1 to 3599, and any negative value,
            // yields "<1" plus the hour string.
            if (second == 0){
                result = context.getResources().getString(R.string.not_max);
            }else{
                result = "<1"+ context.getResources().getString(R.string.hour);
            }
        }
        return result;
    }

    // 是否相隔一天
    public static boolean isLongMoreDay(Context context){
        long newTime = System.currentTimeMillis();
        long oldTime = SharedPreferencesUtil.getSPInfo_Long(context, "NewVersionInfo", "get_new_time");
        // The stored time must be in milliseconds, unlike the seconds used above.
        if (newTime - oldTime > DateUtils.DAY_IN_MILLIS){
            return true;
        }
        return false;
    }
    // 是否相隔一周
    public static boolean isLongMoreWeek(long oldTime){
        // oldTime must be in epoch milliseconds, as System.currentTimeMillis returns. The check is
        // strict, so exactly one week returns false.
        long newTime = System.currentTimeMillis();
        if (newTime - oldTime > DateUtils.WEEK_IN_MILLIS){
            return true;
        }
        return false;
    }

    // 是否相隔30天
    public static boolean isLongMoreMonth(long oldTime){
        long newTime = System.currentTimeMillis();
        // 30 days × 86,400,000 ms per day = 2,592,000,000 ms.
        if (newTime - oldTime > 2592000000L){
            return true;
        }
        return false;
    }
}
