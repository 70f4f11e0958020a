/*
 * Wraps android.util.Log, sending error and verbose messages under the tag investor, or error
 * messages under a tag the caller gives.
 */
package com.zenmenix.investor.tv.util;

import android.util.Log;

/**
 * 日志工具
 */
public class CXLogger {
	private static final String TAG = "investor";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}
}
