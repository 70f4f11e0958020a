/*
 * Copies the active network's state into the shared CXContext flags, reads device and SIM
 * identifiers from the telephony service, derives a PBKDF2 hash of a password salted by account,
 * and checks whether external storage is mounted. Every method is static and stands alone; only
 * checkNetWork writes shared state.
 */
package com.zenmenix.investor.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.fenlelix.investor.tv.frame.constant.CXContext;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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
		// No active network gives null, and that counts as not connected.
		CXContext.IsNetWorkConnected = info != null && info.isConnected();
		// The && stops before getType when not connected, so a null info is never used; wifi can
		// only be true while connected.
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

	/**
	 * 密码的单向散列 (PBKDF2, 以账号加盐): 本地只存它, 不存密码
	 */
	public static String hashPassword(String account, String password) {
		try {
			// The salt is the account behind "investor:", so one password hashes differently per
			// account: 1000 iterations, 256 bits, which is 32 bytes.
			PBEKeySpec spec = new PBEKeySpec(String.valueOf(password).toCharArray(), ("investor:" + account).getBytes("UTF-8"), 1000, 256);
			// NO_WRAP keeps the output on one line: 32 bytes encode to 44 Base64 characters.
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Checked exceptions (encoding, algorithm, key spec) come back unchecked, so callers
			// need no try.
			throw new RuntimeException(e);
		}
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
