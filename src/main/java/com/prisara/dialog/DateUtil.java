/*
 * Formats dates for display: a yyyy-MM-dd date, the Chinese weekday name, and a chat-style time
 * that gets shorter the more recent it is.
 */
package com.prisara.dialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期显示工具
 */
public class DateUtil {
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getCNDayOfWeek(Calendar calendar) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes WEEK starting at 星期日.
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 聊天时间: 今天为 "HH:mm", 昨天为 "昨天 HH:mm", 今年为 "MM-dd HH:mm", 否则 "yyyy-MM-dd HH:mm"
	 */
	public static String getChatTime(long time) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		String hm = new SimpleDateFormat("HH:mm").format(cal.getTime());
		// Any time at or after today's midnight, including future times, shows only HH:mm.
		if (time >= day.getTimeInMillis()) {
			return hm;
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (time >= day.getTimeInMillis()) {
			return "昨天 " + hm;
		}
		// A time from an earlier calendar year gets the full year-month-day prefix, while older
		// times this year show only month and day.
		if (cal.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd ").format(cal.getTime()) + hm;
		}
		return new SimpleDateFormat("MM-dd ").format(cal.getTime()) + hm;
	}
}
