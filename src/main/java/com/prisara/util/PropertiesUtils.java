package com.prisara.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	private static Properties properties;

	/**
	 * 获取配置文件url数据
	 * @param context
	 * @param asset_name
	 * @param urltxt
	 * @return
	 */
	public static String getPropertiesURL(Context context, String asset_name, String urltxt) {
		properties = new Properties();
		String url = null;
		try {
			InputStream in = context.getAssets().open(asset_name);
			properties.load(in);
			in.close();
			url = properties.getProperty(urltxt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;

	}
}
