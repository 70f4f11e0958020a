/*
 * Reads and writes int and string settings in one private SharedPreferences file. Each call opens
 * the file anew from the context, and each setter commits synchronously, so the value is stored
 * when the setter returns.
 */
package com.zenmenix.investor.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写 PreferenceConstants.DEFAULT_PREF_NAME 中的设置
 */
public class PreferenceUtils {

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PreferenceConstants.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return getPref(context).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return getPref(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}
}
