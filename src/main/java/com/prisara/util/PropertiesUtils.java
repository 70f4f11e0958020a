/*
 * Reads one key from a properties file in the app's assets, returning null when the asset can't be
 * opened or parsed or the key is absent.
 */
package com.prisara.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	private static Properties properties;

	/**
	 * 获取配置文件url数据
	 * @param context
	 * @param assetName
	 * @param key
	 * @return
	 */
	public static String getPropertiesURL(Context context, String assetName, String key) {
		// Each call replaces the shared static Properties, so earlier lookups leave nothing
		// behind.
		properties = new Properties();
		String url = null;
		try {
			InputStream in = context.getAssets().open(assetName);
			properties.load(in);
			in.close();
			url = properties.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;

	}
}
