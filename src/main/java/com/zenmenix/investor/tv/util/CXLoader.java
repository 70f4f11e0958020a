/*
 * Runs one-time setup by calling each listed init with the context. isInit makes later calls
 * return at once while it stays true.
 */
package com.zenmenix.investor.tv.util;

import android.content.Context;

import com.zenmenix.investor.tv.frame.json.JSONConvertor;
import com.fenlelix.investor.tv.db.CXDaoManager;
import com.fenlelix.investor.tv.frame.constant.CXContext;

/**
 * 和业务逻辑相关的Utils类 和application的initApp方法耦合
 * 
 */
public class CXLoader {
	public static boolean isInit = false;

	public static void initApp(Context context) {
		if (!isInit) {
			// Set before the init calls, so a failure midway still marks setup as done.
			isInit = true;
			CXContext.init(context);
			CXDaoManager.init(context);
			CXUtils.checkNetWork(context);
			JSONConvertor.init(context);
			CXImageLoader.initConfig(context);
			CXLogger.e("数据初始化完毕");
		}
	}

}
