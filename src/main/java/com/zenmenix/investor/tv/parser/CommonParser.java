/*
 * Turns server JSON replies into model objects through static methods that keep no state. Most
 * hand the text to JSONConvertor and either pass its result back or keep only its first element.
 * parseNewsInfo reads a success flag and a data array itself and converts each item with JsonUtil.
 */
package com.zenmenix.investor.tv.parser;

import com.zenmenix.investor.tv.frame.json.JSONConvertor;
import com.zenmenix.investor.tv.model.FansInfo;
import com.zenmenix.investor.tv.model.LiveInfo;
import com.zenmenix.investor.tv.model.LiveMessageInfo;
import com.zenmenix.investor.tv.model.NewsInfo;
import com.zenmenix.investor.tv.model.SquareAnalystInfo;
import com.zenmenix.investor.tv.model.VersionInfo;
import com.zenmenix.investor.tv.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用接口数据解析类
 * 
 * 
 */
public class CommonParser {

	
	
	// total_lives总播出数
		public static int parseTotalLiveInfos(String json) {
			// 解析json数据
			
			return JSONConvertor.convert(json);
		}
		
		// lives播出信息数据

		public static List<LiveInfo> parseLiveInfoList(String json) {

			// 解析json数据
			return JSONConvertor.convert(LiveInfo.class, json);
		}
		
	/**
	 * Uses the same int-returning convert overload as parseTotalLiveInfos and passes its value
	 * back unchanged.
	 */
	public static int parseOpenLiveRoom(String json) {
		return JSONConvertor.convert(json);
	}

	// --roomMessage

	public static List<LiveMessageInfo> parseRoomMessagesList(String json) {

		// 解析json数据
		return JSONConvertor.convert(
				LiveMessageInfo.class, json);
	}	
	/**
	 * 解析咨询列表json数据
	 */
	public static List<NewsInfo> parseNewsInfo(String json) {
		// This list is returned even on failure, so callers get an empty list rather than null.
		List<NewsInfo> list = new ArrayList<NewsInfo>();
		try {
			JSONObject jb = new JSONObject(json);
			// A missing key raises JSONException and ends in the empty list. A non-boolean value
			// fails the cast with an uncaught ClassCastException.
			boolean isSuccess = (Boolean) jb.get("success");
			if (isSuccess) {
				JSONArray ar = jb.getJSONArray("data");
				NewsInfo newsInfo = null;
				// Each data element is turned back into text and converted on its own, keeping
				// array order.
				for (int i = 0; i < ar.length(); i++) {
					newsInfo = JsonUtil.fromJson(ar.getJSONObject(i)
							.toString(), NewsInfo.class);
					list.add(newsInfo);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}
	
	
	/**
	 * 解析广场中专家json数据
	 */
	public static List<SquareAnalystInfo> parseSquareList(String json) {

		// 解析json数据
		return JSONConvertor.convert(
				SquareAnalystInfo.class, json);
	}

	
	/**
	 * 解析粉丝json数据
	 */
	public static List<FansInfo> parseFans(String json) {

		// 解析json数据
		return JSONConvertor.convert(
				FansInfo.class, json);
	}
	
	/**
	 * 解析版本检查json数据
	 * 
	 * @param  json  要解析的json数据
	 * @return VersionInfo
	 */
	public static VersionInfo parseCheckVersion(String json) {
		// 解析json数据
		List<VersionInfo> list = JSONConvertor.convert(VersionInfo.class, json);
		// Null for a null or empty result; elements after the first are ignored.
		return (list == null || list.size() <= 0) ? null : list.get(0);
	}

	

	

}
