/*
 * Application entry point that, on process start, publishes itself as a static singleton, copies
 * the package's version name and code, its channel meta-data entry and the device model into
 * CXContext, and then creates the shared MyNetManager and calls its TCP initialisation.
 */
package com.fenlelix.investor.tv.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.netPart.MyNetManager;

public class BaseApplication extends Application {
	
	public static BaseApplication mApplication;
	
	public static MyNetManager manager = null;
	
	public static long analystId;

    public static long roomId;  //当前roomId
	
	public static String nickName;

	public static String channelId;
	
	public static String model;
	
	public static int versionCode;
	public static String versionName;
	public synchronized static BaseApplication getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before initApp and the network setup, so getInstance already returns this
		// instance while they run.
		mApplication = this;
		initApp();
		manager = new MyNetManager();
		manager.InitTcpNet();
	}
	
	private void initApp(){
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			CXContext.versionName = packageInfo.versionName;
			CXContext.versionCode = packageInfo.versionCode;
			
			ApplicationInfo appInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			CXContext.channelId = appInfo.metaData.getString("UMENG_CHANNEL");
			CXContext.model = Build.MODEL;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
