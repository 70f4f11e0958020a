/*
 * Builds a single UserInfo from login, register, profile and visitor replies. All but the visitor
 * reply go through JSONConvertor and keep the first element, or null when there is none.
 */
package com.zenmenix.investor.tv.parser;

import com.zenmenix.investor.tv.frame.json.JSONConvertor;
import com.zenmenix.investor.tv.model.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆接口数据解析类
 * 
 */
public class UserParser {

	/**
	 * 解析登录json数据
	 * 
	 * @param  json  要解析的json数据 User.class
	 * @return UserInfo
	 */
	public static UserInfo parseLogin(String json) {
		// 解析json数据
		List<UserInfo> list = JSONConvertor.convert(UserInfo.class, json);
		return (list == null || list.size() <= 0) ? null : list.get(0);
	}

	/**
	 * 解析游客json数据
	 * 
	 * @param json
	 * @return UserInfo
	 */
	public static UserInfo parseVisitor(String json) {
		try {
			JSONArray array = new JSONArray(json);
			// Only the first array element is read; an empty array falls through to null.
			if (array.length() > 0) {
				UserInfo info = new UserInfo();
				JSONObject jb = array.getJSONObject(0);
				// getInt and getString throw JSONException on a missing key, so any absent field
				// discards the partly filled info and returns null.
				info.setId(jb.getInt("UserId"));
				info.setToken(jb.getString("Token"));
				info.setNickName(jb.getString("UserName"));
				info.setPassword(jb.getString("Password"));
				info.setIdentity(jb.getInt("Identity"));
				return info;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static UserInfo parseRegister(String json) {
		List<UserInfo> list = JSONConvertor.convert(UserInfo.class, json);
		return (list == null || list.size() <= 0) ? null : list.get(0);
	}

	

	
	/**
	 * 获取用户信息
	 * 
	 * @param json
	 * @return
	 */
	public static UserInfo parseUserInfo(String json) {
		List<UserInfo> users = JSONConvertor.convert(UserInfo.class, json);
		// Same first-or-null rule as parseLogin, written as a positive check.
		return (users != null && users.size() > 0) ? users.get(0) : null;
	}
}
