package com.quaravex.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day-level helpers for the time texts the server sends: "yyyy-MM-dd HH:mm:ss", or a bare date
 * "yyyy-MM-dd" (also unpadded, "2014-3-5"). A date text is read from its start, so any time part
 * after the date is ignored where only the day counts.
 */
public class TimeHelper {
	private static final String Template_DateTime = "yyyy-MM-dd HH:mm:ss";
	private static final String Template_Date = "yyyy-MM-dd";
	private static final String[] WeekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	private static Date parse(String text, String template) {
		if (text == null) {
			return null;
		}
		return new SimpleDateFormat(template, Locale.CHINA).parse(text.trim(), new ParsePosition(0));
	}

	/** Midnight of the day the text starts with, or null when it starts with no date. */
	private static Calendar toDay(String text) {
		Date date = parse(text, Template_Date);
		if (date == null) {
			return null;
		}
		return toDay(date);
	}

	private static Calendar toDay(Date date) {
		Calendar day = Calendar.getInstance(Locale.CHINA);
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** Whole days from the first day to the second, negative when the second is earlier. */
	private static int daysBetween(Calendar from, Calendar to) {
		return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
	}

	/**
	 * "今天" when the text's day is today, otherwise "".
	 */
	public String isToday(String time) {
		Calendar day = toDay(time);
		if (day != null && daysBetween(day, toDay(new Date())) == 0) {
			return "今天";
		}
		return "";
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss", or a bare date read as its midnight; null when the text holds no
	 * date.
	 */
	public Date stringToDate(String time) {
		Date date = parse(time, Template_DateTime);
		return date != null ? date : parse(time, Template_Date);
	}

	/**
	 * The date as "yyyy年MM月dd日"; "" for null.
	 */
	public String dateFormat(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
	}

	/**
	 * The date as "yyyy-MM-dd", the form AppConfig.lastCleanDay keeps.
	 */
	public String dateFormat1(Date date) {
		return new SimpleDateFormat(Template_Date, Locale.CHINA).format(date);
	}

	/**
	 * "星期一" ... "星期日" for the text's day, "" when it holds no date.
	 */
	public String getWeekDay(String time) {
		Calendar day = toDay(time);
		if (day == null) {
			return "";
		}
		return WeekDays[day.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * True when both texts fall on the same day; false when either holds no date.
	 */
	public boolean isSomeDay(String time1, String time2) {
		Calendar day1 = toDay(time1);
		Calendar day2 = toDay(time2);
		return day1 != null && day2 != null && daysBetween(day1, day2) == 0;
	}

	/**
	 * True when the day of endTime is already over, i.e. lies before today. A text with no date
	 * never expires.
	 */
	public boolean dateContrast(String endTime) {
		Calendar day = toDay(endTime);
		return day != null && daysBetween(day, toDay(new Date())) > 0;
	}

	/**
	 * Days from the given day to today (0 for today); 0 when the text holds no date.
	 */
	public int dateContrastCount(String time) {
		Calendar day = toDay(time);
		return day == null ? 0 : daysBetween(day, toDay(new Date()));
	}
}
