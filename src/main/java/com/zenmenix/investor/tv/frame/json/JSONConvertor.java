/*
 * Turns a JSON array into a list of objects by reflection. Each array element becomes a new
 * instance, and each declared field is filled from the key of the same name using the
 * ValueConvertor registered for that field's type. init fills this shared registry and has to run
 * first, because fields whose type has no converter are skipped.
 */
package com.zenmenix.investor.tv.frame.json;

import android.content.Context;

import com.zenmenix.investor.tv.util.CXLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 转换器: 数组中的每个对象转为一个实体, 字段名即 JSON 键名。
 */
public class JSONConvertor {

	/**
	 * Keyed by exact field type; int and long share the double converter.
	 */
	private static Map<Class<?>, ValueConvertor> convertors = new HashMap<Class<?>, ValueConvertor>();

	/**
	 * 注册各字段类型的转换器
	 */
	public static void init(Context context) {
		ValueConvertor number = new DoubleConvertor();
		convertors.put(String.class, new StringConvertor());
		convertors.put(Date.class, new DateConvertor());
		convertors.put(boolean.class, new BooleanConvertor());
		convertors.put(double.class, number);
		convertors.put(int.class, number);
		convertors.put(long.class, number);
	}

	/**
	 * 将 json 数组转为 clazz 实体列表; 出错时返回已转换的部分
	 */
	public static <T> List<T> convert(Class<T> clazz, String json) {
		List<T> list = new ArrayList<T>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jb = array.getJSONObject(i);
				// clazz needs an accessible no-argument constructor; otherwise newInstance throws
				// and conversion stops.
				T obj = clazz.newInstance();
				for (Field field : clazz.getDeclaredFields()) {
					String key = field.getName();
					ValueConvertor convertor = convertors.get(field.getType());
					if (Modifier.isStatic(field.getModifiers()) || convertor == null
							|| !jb.has(key) || jb.isNull(key)) {
						continue;
					}
					// Every value is read as text first; for example, the number 12 arrives as
					// "12".
					Object value = convertor.convert(jb.getString(key), null);
					// Field.set does not narrow a Number, so the shared converter's result is cut
					// down to int or long here. Without this step, an int field would make set
					// throw and end the loop.
					if (field.getType() == int.class) {
						value = ((Number) value).intValue();
					} else if (field.getType() == long.class) {
						value = ((Number) value).longValue();
					}
					field.setAccessible(true);
					field.set(obj, value);
				}
				list.add(obj);
			}
		} catch (Exception e) {
			CXLogger.e("json转换异常 ： " + e);
		}
		// After an exception the list holds only the elements finished before it, and the
		// half-filled object is dropped.
		return list;
	}

	/**
	 * 将返回的数值串转为 int
	 */
	public static int convert(String json) {
		return ((Number) new DoubleConvertor().convert(json, null)).intValue();
	}
}
