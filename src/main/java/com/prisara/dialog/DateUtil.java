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
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 聊天时间: 今天为 "HH:mm", 昨天为 "昨天 HH:mm", 今年为 "MM-dd HH:mm", 否则 "yyyy-MM-dd HH:mm"
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		String hm = new SimpleDateFormat("HH:mm").format(cal.getTime());
		if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd ").format(cal.getTime()) + hm;
		}
		int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("MM-dd ").format(cal.getTime()) + hm;
	}
}
