/*
 * Formats, parses and compares dates through shared SimpleDateFormat instances. The private sdf is
 * re-patterned with applyPattern on each use, so every method that touches it relies on the
 * pattern it set just before. The public formats keep fixed patterns. Besides date strings, the
 * class derives month spans, whole years elapsed, star signs, zodiac animals and a Monday-based
 * weekday number.
 */
package com.selvirel.framework.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat sdf = new SimpleDateFormat();
    public static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static SimpleDateFormat mFormat = new SimpleDateFormat("MM/dd");
    public static SimpleDateFormat yFormat = new SimpleDateFormat("yyyy/MM/dd");
    public static SimpleDateFormat ydf = new SimpleDateFormat("yyyy-MM-dd");

    public static String getTime() {
        return getString("HH:mm:ss");
    }

    public static String getString(String pattern) {
        sdf.applyPattern(pattern);
        return sdf.format(new Date());
    }
    /**
     * Reformats yyyy-MM-dd text as yyyy/MM/dd; text that fails to parse gives an empty string.
     */
    public static String getDateString(String date){
        Date parse = null;
        try {
            parse = ydf.parse(date);
            return yFormat.format(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Expects a full yyyy-MM-dd HH:mm:ss timestamp and keeps only MM/dd.
     */
    public static String getMonthString(String date){
        Date parse = null;
        try {
            parse = sDateFormat.parse(date);
            return mFormat.format(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String getMonthCount(String begin,String end){
        Date parse1 = null;
            Date parse2 = null;
        try {
            parse1 = sDateFormat.parse(begin);
            parse2 = sDateFormat.parse(end);

        Calendar calendar1=Calendar.getInstance();
        Calendar calendar2=Calendar.getInstance();

        calendar1.setTime(parse1);
        calendar2.setTime(parse2);
        // Counts calendar-month steps and ignores the day. From January of one year to March of
        // the next gives (2 - 0) + 1 * 12 = 14, and Math.abs makes the order of begin and end
        // irrelevant.
        int month1 = calendar2.get(Calendar.MONTH) -calendar1.get(Calendar.MONTH) ;
        int year = calendar2.get(Calendar.YEAR) - calendar1.get(Calendar.YEAR);
        return Math.abs(month1+year*12) + "个月";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "" ;
    }

    /**
     * DateFormat.parse ignores any text after the part that matches the pattern.
     */
    public static Date getTime(String pattern, String strdate) throws ParseException {
        sdf.applyPattern(pattern);
        return sdf.parse(strdate);
    }



   /**
    * SimpleDateFormat takes the Long as epoch milliseconds.
    */
   public static String getString(String pattern,Long date) throws ParseException {
       sdf.applyPattern(pattern);
       return sdf.format(date);
   }

    public static final String calculateDatePoor(String Stringdate) {
        try {
            if (TextUtils.isEmpty(Stringdate))return "0";
            // Both the given date and today are cut to the day through yyyy-MM-dd, so the time of
            // day does not change the count; a future date gives "0".
            sdf.applyPattern("yyyy-MM-dd");
            Date date = sdf.parse(Stringdate);
            String currentdate = sdf.format(new Date());
            Date current = sdf.parse(currentdate);
            if (date.getTime() > current.getTime())return "0";
            // Days are counted inclusively: a date 730 days back gives d = 731, 731/365 formats as
            // "2.00", and intValue gives 2. The two-decimal step can round up, so d = 364 gives
            // 0.9973, then "1.00", then 1.
            long d=1+(current.getTime() - date.getTime())/DateUtils.DAY_IN_MILLIS ;
            DecimalFormat df = new DecimalFormat("0.00");
            String result2 = df.format((float) d / 365);
            if(TextUtils.isEmpty(result2)){
                result2="0";
            }
            return String.valueOf(new Double(result2).intValue());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "0";
    }

    public static String getAstro(int month, int day) {
        String[] astro = new String[] { "摩羯座", "水瓶座", "双鱼座", "白羊座",
                "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
                "射手座", "摩羯座" };
        // 两个星座分割日
        int[] arr = new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
        // month runs from 1 to 12 and a day before the cut-off steps back one sign: month 3, day
        // 10 is before 21, so index 2 gives 双鱼座. The 13th entry lets late December reach 摩羯座 at
        // index 12.
        int index = month;
        // 所查询日期在分割日之前，索引-1，否则不变
        if (day < arr[month - 1]) {
            index = index - 1;
        }
        return astro[index];
    }


    public static String getZodiac(Integer birth_year) {
        // Years before 1900 return the unknown marker, and a null year throws on unboxing. From
        // 1900 the animals repeat every 12 years, so 2000 gives (2000 - 1900) % 12 = 4, which is
        // 龙.
        if(birth_year<1900){
            return "未知";
        }
        String[] Zodiac = {"鼠","牛","虎","兔","龙","蛇","马","羊","猴","鸡","狗","猪"};
        Integer startYear = 1900;
        return Zodiac[(birth_year-startYear)%Zodiac.length];

    }

    public static int getWeek(){
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's Sunday-first numbering (Sunday 1 to Saturday 7) to Monday 1 to Sunday 7.
        return week==1?7:week==0?6:week-1 ;
    }

    public static Long getDayTime(){
        try {
            // Formats now as yyyy-MM-dd and parses it back, giving today's local midnight in
            // milliseconds, or 0 if parsing fails.
            return getTime("yyyy-MM-dd",getString("yyyy-MM-dd" )).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L ;
    }

}
