/*
 * Holds string constants, one preference file name and keys for account data, notification
 * switches, first-run flags, and do-not-disturb and reminder settings. The class holds no state or
 * logic.
 */
package com.zenmenix.investor.tv.util;

public class PreferenceConstants {
     
     public static final String DEFAULT_PREF_NAME = "prisara_pref_investor";
	 public static final String RESSOURCE     = "account_resource";
     
	 /**
	  * Each value is the key text itself, so changing one makes reads look under a different key
	  * than values saved before.
	  */
	 public static final String USER_ID = "id";
	 public static final String USER_ACCOUNT = "account";
	 public static final String USER_PASSWORD = "password";
	 public static final String USER_TOKEN = "token";
	 public static final String ISNEEDLOG = "isneedlog";
	 public static final String REPORT_CRASH = "reportcrash";
	 public static final String VIBRATIONNOTIFY = "vibration_list";
	 public static final String LEDNOTIFY = "led";
	 public static final String TICKER = "ticker";
	 public static final String SWITCH_PUSH = "switchPush";//推送开关
	 public static final String SWITCH_SOUND = "switchSound";//声音开关
	 public static final String SWITCH_SHAKE = "switchShake";//震动开关
	 public static final String SWITCH_DISTURB = "switchDisturb";//勿扰开关
	 public static final String IS_FIRST = "isFirst";//是否为第一次安装
	 public static final String IS_FIRST_LOADED = "isFirstLoaded";//是否为第一次加载历史数据
	 public static final String DISTURB_START = "disturbStart";//免打扰开始
	 public static final String DISTURB_END = "disturbEnd";//免打扰结束
	 public static final String SWITCH_REMIND = "switchRemind";//提醒开关
	 public static final String REMIND_TIME = "remindTime";//提醒时间
	 
}
