package com.zenmenix.investor.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fenlelix.investor.tv.frame.constant.CXContext;

/**
 * 设备与网络工具
 */
public class CXUtils {

	/**
	 * 检查网络, 结果写入 CXContext.IsNetWorkConnected 和 CXContext.IsWifiNetWork
	 */
	public static void checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		CXContext.IsNetWorkConnected = info != null && info.isConnected();
		CXContext.IsWifiNetWork = CXContext.IsNetWorkConnected && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getDeviceId(Context context) {
		return getTelephony(context).getDeviceId();
	}

	public static String getSimSerial(Context context) {
		return getTelephony(context).getSimSerialNumber();
	}

	public static String getSubscriberId(Context context) {
		return getTelephony(context).getSubscriberId();
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
