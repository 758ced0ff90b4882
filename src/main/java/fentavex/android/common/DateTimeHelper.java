package fentavex.android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间帮助类
 */
public class DateTimeHelper {

    /**
     * The epoch, 0 milliseconds.
     */
    public static final Date MinDate = new Date(0);
    /**
     * Order matters: toDataTime tries these in turn and keeps the first that parses, and the first
     * entry is also the default template.
     */
    private static final String[] Templates = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss"};

    /**
     * 获取当前时间
     *
     * @return 日期
     */
    public static Date getCurrTime() {
        return toDateTime(System.currentTimeMillis());
    }

    /**
     * 转换
     *
     * @param date 日期
     * @return 毫秒
     */
    public static long toMilliseconds(Date date) {
        return date.getTime();
    }

    /**
     * 转换
     *
     * @param milliseconds 毫秒
     * @return 日期
     */
    public static Date toDateTime(long milliseconds) {
        return new Date(milliseconds);
    }

    /**
     * 转换
     *
     * @param dateTime 日期的字符串表达
     * @param template 模板
     * @return 日期
     */
    public static Date toDateTime(String dateTime, String template) {
        // A new formatter is made on each call, since SimpleDateFormat instances are not
        // thread-safe. Locale.CHINA keeps the result independent of the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat(template, Locale.CHINA);
        Date date = null;
        try {
            // Parsing is lenient and reads only a leading match, so a month of 13 rolls into the
            // next year and trailing text is ignored. A failed parse leaves null.
            date = formatter.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 转换
     *
     * @param dateTime 日期的字符串表达
     * @return 日期
     */
    public static Date toDataTime(String dateTime) {
        // Returns null when no template parses. A slash-separated value fails the first template,
        // printing a stack trace, before the second matches.
        Date date = null;
        for (int i = 0; i < Templates.length; i++) {
            date = toDateTime(dateTime, Templates[i]);
            if (date != null) break;
        }
        return date;
    }

    /**
     * 默认模板
     *
     * @return 模板
     */
    public static String defaultTemplate(){
        return Templates != null && Templates.length > 0 ? Templates[0] : "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * 格式化
     *
     * @param time 时间
     * @param template 模板
     * @return 字符串
     */
    public static String format(Date time, String template){
        SimpleDateFormat formatter = new SimpleDateFormat(template, Locale.CHINA);
        return formatter.format(time);
    }

    /**
     * 格式化
     *
     * @param time 时间
     * @return 字符串
     */
    public static String format(Date time) {
        SimpleDateFormat formatter = new SimpleDateFormat(defaultTemplate(), Locale.CHINA);
        return formatter.format(time);
    }

    /**
     * 格式化当前时间
     *
     * @return 字符串
     */
    public static String formatCurrTime(String template){
        return format(getCurrTime(),template);
    }

    /**
     * 格式化当前时间
     *
     * @return 字符串
     */
    public static String formatCurrTime(){
        return formatCurrTime(defaultTemplate());
    }



}
