/*
 * Holds process-wide mutable state in public static fields: the client type and version sent with
 * requests, user preference flags, the Android context, network status, the signed-in or visitor
 * user, session token, current room, screen size and app version details. Any class can read or
 * overwrite these fields, so apart from the defaults shown, every value comes from whoever assigns
 * it.
 */
package com.fenlelix.investor.tv.frame.constant;

import android.content.Context;
import android.widget.EditText;

import com.zenmenix.investor.tv.model.LiveInfo;
import com.zenmenix.investor.tv.model.UserInfo;

public class CXContext {

	//========================Web 请求相关信息
	public static String CLIENT_TYPE = "4000";	//终端计划  **联网信息增加客户端信息
	public static int version = 1;
	//========================Web 请求相关信息
	//============================用户设置，全局属性=====================
	public static boolean push = false;
	public static boolean sound = false;
	public static boolean shake = false;
	public static boolean remind = false;
	public static boolean disturb = false;
	//========================================
	public static Context context = null;
	public static boolean IsNetWorkConnected = false;
	public static boolean IsWifiNetWork = false;
	public static UserInfo loginUser = null;
	public static UserInfo visitor = null;
	public static EditText editText = null;
	public static String TOKEN = "";
	/**
	 * UID and roomId start at -1 and TOKEN starts empty until a caller assigns them.
	 */
	public static int UID = -1;
	public static LiveInfo liveInfo= null;
	public static int roomId= -1;
	public static String LOGIN_TYPE_API_KEY="YOUR_API_KEY";
	public static String channelId = "";
	
	public static float height;
	public static float width; 
	
	/**
	 * 版本信息
	 */
	public static String versionName;
	public static int versionCode;
	public static String versionInfo;
	public static boolean versionChecked = false;
	
	/**
	 * 机型信息
	 */
	public static String model;
	public static String imgOldPath;
	
	/**
	 * **初始化全局对象
	 * @param c android本地全局context
	 */
	public static void init(Context c){
		// A null argument is ignored, so any context stored earlier stays in place.
		if(c != null)
			CXContext.context = c;
		
	}
	
	
	
}
