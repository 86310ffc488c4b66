/*
 * Static helpers that format and parse dates with SimpleDateFormat, creating a new formatter per
 * call so no formatter instance is shared between threads. Parse failures are caught and turned
 * into an empty string.
 */
package com.cysarix.dushu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils {

    /**
     * 返回时间戳
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }


    /**
     * 时间格式转换
     * 例如 2017-11-25 05:01:41 转成 "2017.11.25    05:01"
     */
    public static String editTimeFormat(String time, String timeFormat, String timeFormatEdit) {

        // timeFormat must describe the layout of time, since the parsed Date is then reformatted
        // with timeFormatEdit.
        SimpleDateFormat parseFormat = new SimpleDateFormat(timeFormat);
        try {
            Date date = parseFormat.parse(time);
            SimpleDateFormat format = new SimpleDateFormat(timeFormatEdit);
            return format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 获取当前日期，格式 yyyyMMdd
     */
    public static String getTime() {
        // Eight digits with no separators, in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        return format.format(date);
    }


    /**
     * 时间戳转换成字符窜
     */
    public static String timeStampToStr(long time, String timeFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        // DateFormat accepts a boxed Long and treats it as milliseconds since the epoch, in the
        // default time zone.
        String text = sdf.format(time);
        if (null != text && !"".equals(text)) {
            return text;
        } else {
            return "";
        }
    }


    /**
     * 判断周几
     */
    public static String getWeek(String sdate) {
        // 再转换为时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // On a parse failure date stays null and the method returns an empty string.
            date = dateFormat.parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        if (null != date && !"".equals(date)) {
            cal.setTime(date);
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting one indexes
            // weekDays directly; Saturday gives index 6, "星期六".
            int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (w < 0)
                w = 0;

            return weekDays[w];
        } else {
            return "";
        }
    }


    /**
     * 按指定格式格式化时间戳
     */
    public static String formatDate(long time, String formatData) {
        SimpleDateFormat format = new SimpleDateFormat(formatData);
        return format.format(time);
    }

    /**
     * 时间戳转换成月-日
     */
    public static String formatDateMMdd(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(time);
    }

    /**
     * 获取当前年
     */
    public static String formatDateYyyy() {
        // Formats the current time, so the year follows the device's default time zone.
        long timeStamp = DateUtils.getTimeStamp();
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        return format.format(timeStamp);
    }

}
