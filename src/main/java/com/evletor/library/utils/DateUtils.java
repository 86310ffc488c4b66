/*
 * Formats and parses dates with SimpleDateFormat, creating a new formatter on every call, so no
 * formatter is shared between calls. Methods either render epoch milliseconds (or the current
 * time) through a pattern, or parse a string and then reformat it. Parse failures print the stack
 * trace and return an empty string. Output follows the device's default locale and time zone.
 */
package com.evletor.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     *    获取当前时间戳 （毫秒）
     *    示例：Sat Oct 29 18:12:50 GMT+08:00 2016  ---->>>  1477735970131
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
    /**
     *    通过时间戳获取时间
     *   时间戳 （毫秒）
     */
    public static String timeStampToStr(long time, String patterns){

        SimpleDateFormat format = new SimpleDateFormat(patterns);
        // The long is autoboxed to Long, which DateFormat.format(Object) reads as milliseconds
        // since the epoch.
        return format.format(time);
    }

    /**
     *    将一种格式时间转行成另外一种格式
     *
     *    "2015年11月05日" --->>> "2015-11-05"
     *
     *    参数1：字符串 时间
     *    参数2：该时间的匹配规则
     *    参数3：需要转换的规则
     */
    public static String editTimeFormat (String time, String patOut, String patIn) {

        try {
            // Parsing uses patOut and output uses patIn. For example, "2015年11月05日" with patOut
            // "yyyy年MM月dd日" and patIn "yyyy-MM-dd" gives "2015-11-05".
            Date date = new SimpleDateFormat(patOut).parse(time);
            return new SimpleDateFormat(patIn).format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     *    获取当前时间
     *    示例：20161029
     */
    public static String getTime(){
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(date);
    }

    /**
     *    通过时间得到 对应的 星期几
     *    2017-05-25 -->> 星期四
     */
    @SuppressWarnings("ResourceType")
    public static String getWeek(String time) {

        String Week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(time);
            String[] WEEKS = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index
            // from 0 to 6 in WEEKS order. For example, 2017-05-25 has DAY_OF_WEEK 5, which gives
            // index 4 and "星期四".
            int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
            Week = WEEKS[index];
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return Week;
    }

    /**
     *    时间戳 -->> 时间
     *               +---yyyy-----表示年
     *               ---MM---------表示月
     *               ---dd---------表示日
     *               ---HH---------表示小时
     *               ---mm---------表示分钟
     *               ---ss---------表示秒
     *         示例：formatDate(System.currentTimeMillis()，"yyyy-MM-dd") -->>>  2017-05-25
     */
    public static String formatDate(long time, String format) {

        SimpleDateFormat format1 = new SimpleDateFormat(format);
        return format1.format(time);
    }

    /**
     *    获取当前年份
     *    例如：2017
     */
    public static String formatDateYyyy () {

        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        // The current millisecond stamp is autoboxed to Long, just as in timeStampToStr.
        return format.format(getTimeStamp());
    }

    /**
     *    时间戳 -->> 月-日
     *    例如：10-31
     */
    public static String formatDateMMdd(long time) {

        // The result has no year; "MM-dd" pads to two digits, so 31 October gives "10-31".
        SimpleDateFormat format1 = new SimpleDateFormat("MM-dd");
        return format1.format(time);
    }
}
