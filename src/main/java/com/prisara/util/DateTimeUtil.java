/*
 * Turns a past Date into a Chinese "time ago" label, testing thresholds from a month down to
 * seconds so the first one exceeded wins.
 */
package com.prisara.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
	public static String getTimeDiff(Date d) {
		String timeDiff;

		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();

		long diff = currentDate.getTime() - d.getTime(); //返回的是一个毫秒数
		
		// Anything over 30 days reads as one month ago. For a 90-minute gap, the hours branch
		// gives floor(5,400,000 / 3,600,000) = 1. A future date gives a negative diff, which ends
		// up in the seconds branch.
		if (diff > (long) 30 * 24 * 60 * 60 * 1000) {
			timeDiff = "1个月前";
		} else if (diff > (long) 3 * 7 * 24 * 60 * 60 * 1000) {
			timeDiff = "3周前";
		} else if (diff > (long) 2 * 7 * 24 * 60 * 60 * 1000) {
			timeDiff = "2周前";
		} else if (diff > (long) 7 * 24 * 60 * 60 * 1000) {
			timeDiff = "1周前";
		} else if (diff > (long) 1 * 24 * 60 * 60 * 1000) {
			timeDiff = (int) Math.floor(diff / (1 * 24 * 60 * 60 * 1000f)) + "天前";
		} else if (diff > (long) 60 * 60 * 1000) {
			timeDiff = (int) Math.floor(diff / ((long) 60 * 60 * 1000)) + "小时前";
		} else if (diff > (long) 60 * 1000) {
			timeDiff = (int) Math.floor(diff / ((long) 60 * 1000)) + "分钟前";
		} else {
			timeDiff = (int) Math.floor(diff / ((long) 1000)) + "秒前";
		}

		return timeDiff;
	}
}
