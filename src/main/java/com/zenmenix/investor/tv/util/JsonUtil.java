/*
 * Converts objects to JSON and back through one shared Gson instance.
 */
package com.zenmenix.investor.tv.util;

import com.google.gson.Gson;

/**
 * gson 转换工具, JSON 键名即字段名
 */
public class JsonUtil {
	private static Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
