/*
 * Builds user-account requests (visitor, login, registration, logout, profile edits, password,
 * phone verification, image upload) as a parameter map plus a numeric command string, then starts
 * them with the inherited execute(). initParams hands the most recently built map and command to
 * the base class. Because the instance is its own completion listener, requestSuccessed branches
 * on the stored command and posts a Message to the caller's Handler. requestFailed posts a failure
 * Message and shows a toast for known result codes. Every public method overwrites param and
 * command, so a reply is always dispatched by whichever command was set last.
 */
package com.zenmenix.investor.tv.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.zenmenix.investor.tv.frame.http.CXHttpRequest;
import com.zenmenix.investor.tv.frame.http.HttpResult;
import com.zenmenix.investor.tv.parser.UserParser;
import com.zenmenix.investor.tv.util.CXToast;
import com.zenmenix.investor.tv.util.CXUtils;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.prisara.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户HTTP请求
 */
public class UserRequest extends CXHttpRequest implements CXHttpRequest.RequestCompleteListener
{

	/**
	 * Used for device lookups, string resources and toasts.
	 */
	private Context mContext;

	/**
	 * Receives every result; must be non-null, since the constructor calls obtainMessage on it
	 * immediately.
	 */
	private Handler mHandler;

	/**
	 * A new Message is obtained for each reply, since a Message is recycled once it is handled.
	 */
	private Message mMessage;

	/**
	 * Built fresh by each public method and read by initParams when the request runs.
	 */
	private Map<String, Object> param;

	/**
	 * Numeric command code; it selects the server action and later picks the branch in
	 * requestSuccessed.
	 */
	private String command;

	// 标识命令10046修改的是哪一项用户资料
	private static String CATEGORY;

	/**
	 * The COMMAND_* values below become Message.what in requestSuccessed, so the Handler switches
	 * on them to tell replies apart.
	 */
	public static final int COMMAND_LOGIN = 0;

	public static final int COMMAND_REGISTER_SUCCESSED = 1;

	public static final int COMMAND_REGISTER_ONEKEY_SUCCESSED = 2;

	public static final int COMMAND_LOGOUT_SUCCESSED = 3;

	public static final int COMMAND_GET_USER_INFO_SUCCESSED = 4;

	public static final int COMMAND_CHANGE_ACCOUNT_SUCCESSED = 5;

	public static final int COMMAND_CHANGE_PASSWORD_SUCCESSED = 6;

	public static final int COMMAND_BIND_MOBILE_SUCCESSED = 7;

	public static final int COMMAND_MODIFY_NAME_SUCCESSED = 8;

	public static final int COMMAND_MODIFY_HEAD_SUCCESSED = 9;

	public static final int COMMAND_MODIFY_SEX_SUCCESSED = 10;

	public static final int COMMAND_MODIFY_BIRTHDAY_SUCCESSED = 11;

	public static final int COMMAND_MODIFY_MODE_SUCCESSED = 12;

	public static final int COMMAND_MODIFY_STYLE_SUCCESSED = 13;

	public static final int COMMAND_MODIFY_AREA_SUCCESSED = 14;

	public static final int COMMAND_GET_VISITOR_SUCCESSED = 15;
	
	public static final int COMMAND_GET_SPLASH_IMAGE = 16;
	
	public static final int COMMAND_MODIFY_COVER_SUCCESSED = 17;
	
	public static final int COMMAND_FIND_PASSWORD_SUCCESSED = 18;

	/**
	 * LOGIN_FAILED is used as the what of every failure Message, and also as a result code case in
	 * requestFailed.
	 */
	public static final int LOGIN_SUCCESSED = 0, LOGIN_FAILED = -110;

	public UserRequest(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
		// The two callbacks replace this Message before each use, so this one is only an initial
		// value.
		mMessage = mHandler.obtainMessage();
		// Registers this object for completion, so all replies return to requestSuccessed or
		// requestFailed below.
		setRequestCompleteListener(this);
	}
	
	/**
	 * 获取游客账号
	 * 
	 * @name getVisitor
	 * @return void
	 */
	public void getVisitor()
	{
		param = new HashMap<String, Object>();
		// DeviceId here is the current time in milliseconds, not CXUtils.getDeviceId, so each call
		// sends a different value.
		param.put("DeviceId", System.currentTimeMillis());
		param.put("ClientType", CXContext.CLIENT_TYPE);
		command = "10014";
		execute();
	}

	/**
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @name login
	 * @return void
	 */
	public void login(String userName, String password)
	{
		param = new HashMap<String, Object>();
		param.put("DeviceId", CXUtils.getDeviceId(mContext));
		param.put("ClientType", CXContext.CLIENT_TYPE);
		param.put("SysVersion", Build.VERSION.SDK_INT + "");
		param.put("IMSI", CXUtils.getSimSerial(mContext));
		param.put("UserName", userName);
		param.put("Password", password);
		// register sends the same keys and values as login; the two differ only in the command
		// code.
		param.put("AccoundType", "1");
		command = "10008";
		execute();
	}

	/**
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @name register
	 * @return void
	 */
	public void register(String userName, String password)
	{
		param = new HashMap<String, Object>();
		param.put("DeviceId", CXUtils.getDeviceId(mContext));
		param.put("ClientType", CXContext.CLIENT_TYPE);
		param.put("SysVersion", Build.VERSION.SDK_INT + "");
		param.put("IMSI", CXUtils.getSimSerial(mContext));
		param.put("UserName", userName);
		param.put("Password", password);
		param.put("AccoundType", "1");
		command = "10007";
		execute();
	}

	/**
	 * 一键注册
	 * 
	 * @name oneKeyRegister
	 * @return void
	 */
	public void oneKeyRegister()
	{
		param = new HashMap<String, Object>();
		param.put("DeviceId", CXUtils.getDeviceId(mContext));
		param.put("ClientType", CXContext.CLIENT_TYPE);
		param.put("SysVersion", Build.VERSION.SDK_INT + "");
		// IMSI comes from getSubscriberId here, while login and register use getSimSerial.
		param.put("IMSI", CXUtils.getSubscriberId(mContext));
		param.put("BD_ChannelID", CXContext.channelId);
		param.put("BD_UserID", "");
		command = "10006";
		execute();
	}
	
	/**
	 * 退出账号
	 * 
	 * @name logout
	 * @return void
	 */
	public void logout()
	{
		param = new HashMap<String, Object>();
		// Relies on CXContext.TOKEN and UID from an earlier login, so call this only after one.
		param.put("LoginToken", CXContext.TOKEN);
		param.put("UserId", CXContext.UID);
		param.put("ClientType", CXContext.CLIENT_TYPE);
		param.put("DeviceId", CXUtils.getDeviceId(mContext));
		command = "10009";
		execute();
	}
	
	/**
	 * 通过ID获取用户信息
	 * 
	 * @param id
	 * @name getUserInfoById
	 * @return void
	 */
	public void getUserInfoById(int id)
	{
		param = new HashMap<String, Object>();
		param.put("UId", id);
		command = "10061";
		execute();
	}

	/**
	 * 修改账号
	 * 
	 * @param account
	 *            账号
	 * @name modifyAccount
	 * @return void
	 */
	public void modifyAccount(String account)
	{
		param = new HashMap<String, Object>();
		param.put("UId", CXContext.UID);
		param.put("UserName", account);
		command = "10048";
		execute();
	}

	/**
	 * 修改昵称
	 * 
	 * @param name
	 *            昵称
	 * @name modifyName
	 * @return void
	 */
	public void modifyName(String name)
	{
		// CATEGORY is set before execute so requestSuccessed can tell which 10046 edit succeeded.
		// Each 10046 method sends its own KeyEnum and field key.
		CATEGORY = "CXCommands.MODIFY_NICK_NAME";
		param = new HashMap<String, Object>();
		param.put("Id", CXContext.UID);
		param.put("KeyEnum", "3");
		param.put("NickName", name);
		command = "10046";
		execute();
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPw
	 *            旧密码
	 * @param newPw
	 *            新密码
	 * @name modifyPassword
	 * @return void
	 */
	public void modifyPassword(String oldPw, String newPw)
	{
		param = new HashMap<String, Object>();
		param.put("UserId", CXContext.UID);
		param.put("OldPassword", oldPw);
		param.put("NewPassword", newPw);
		command = "10026";
		execute();
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 * @param authCode
	 * @name getAuthCode
	 * @return void
	 */
	public void getAuthCode(String mobile, String authCode)
	{
		// getAuthCode and bindMobile build identical maps under command 10024, so a reply to
		// either arrives as COMMAND_BIND_MOBILE_SUCCESSED.
		param = new HashMap<String, Object>();
		param.put("OwnerId", CXContext.UID);
		param.put("VerifyType", "1");
		param.put("Pattern", "2");
		param.put("Tool", mobile);
		param.put("Code", authCode);
		command = "10024";
		execute();
	}

	/**
	 * 找回密码
	 * 
	 * @name findPassword
	 * @return void
	 */
	public void findPassword(String phoneNumber, String authCode, String newPw, String deviceId, String mImsi)
	{
		param = new HashMap<String, Object>();
		param.put("VerifyType", "2");
		param.put("Pattern", "2");
		param.put("Code", authCode);
		param.put("Tool", phoneNumber);
		param.put("NewPassword", newPw);
		// Unlike the other methods, the device id and IMSI come from the caller rather than
		// CXUtils.
		param.put("DeviceId", deviceId);
		param.put("ClientType", CXContext.CLIENT_TYPE);
		// SysVersion here is the Build.VERSION.SDK string, while login and register send SDK_INT
		// converted to text.
		param.put("SysVersion", Build.VERSION.SDK);
		param.put("IMSI", mImsi);
		command = "10020";
		execute();
	}

	/**
	 * 绑定手机
	 * 
	 * @param mobile
	 * @param authCode
	 * @name bindMobile
	 * @return void
	 */
	public void bindMobile(String mobile, String authCode)
	{
		param = new HashMap<String, Object>();
		param.put("OwnerId", CXContext.UID);
		param.put("VerifyType", "1");
		param.put("Pattern", "2");
		param.put("Tool", mobile);
		param.put("Code", authCode);
		command = "10024";
		execute();
	}

	/**
	 * 修改用户头图
	 * 
	 * @param base64
	 */
	public void modifyHeadImage(String base64)
	{
		param = new HashMap<String, Object>();
		param.put("UId", CXContext.UID);
		// The image is sent inline as a base64 string; the reply is expected to hold the stored
		// image URL.
		param.put("HeadImg", base64);
		command = "10047";
		execute();
	}
	
	/**
	 * 修改用户封面
	 * 
	 * @param base64
	 */
	public void modifyCoverImage(String base64)
	{
		param = new HashMap<String, Object>();
		param.put("UId", CXContext.UID);
		param.put("BgHeadImg", base64);
		// Cover upload mirrors modifyHeadImage but uses its own command and the BgHeadImg key.
		command = "10015";
		execute();
	}

	/**
	 * 修改用户性别
	 * 
	 * @param sex
	 */
	public void modifySex(int sex)
	{
		CATEGORY = "CXCommands.MODIFY_SEX";
		param = new HashMap<String, Object>();
		param.put("Id", CXContext.UID);
		param.put("KeyEnum", "6");
		// The int is sent as text, e.g. sex 1 becomes "1".
		param.put("UserSex", sex + "");
		command = "10046";
		execute();
	}

	/**
	 * 修改用户生日
	 * 
	 * @param birthday
	 */
	public void modifyBirthday(String birthday)
	{
		CATEGORY = "CXCommands.MODIFY_BIRTHDAY";
		param = new HashMap<String, Object>();
		param.put("Id", CXContext.UID);
		param.put("KeyEnum", "9");
		param.put("BrithDay", birthday);
		command = "10046";
		execute();
	}

	/**
	 * 修改投资领域
	 * 
	 * @param area
	 */
	public void modifyInvestArea(String area)
	{
		CATEGORY = "CXCommands.MODIFY_INVEST_AREA";
		param = new HashMap<String, Object>();
		param.put("Id", CXContext.UID);
		param.put("KeyEnum", "14");
		param.put("Investment", area);
		command = "10046";
		execute();
	}

	/**
	 * 修改投资方式
	 * 
	 * @param mode
	 */
	public void modifyInvestMode(String mode)
	{
		CATEGORY = "CXCommands.MODIFY_INVEST_MODE";
		param = new HashMap<String, Object>();
		param.put("Id", CXContext.UID);
		param.put("KeyEnum", "15");
		param.put("InvestType", mode);
		command = "10046";
		execute();
	}

	/**
	 * 修改投资风格
	 * 
	 * @param style
	 */
	public void modifyInvestStyle(String style)
	{
		CATEGORY = "CXCommands.MODIFY_INVEST_STYLE";
		param = new HashMap<String, Object>();
		param.put("Id", CXContext.UID);
		param.put("KeyEnum", "16");
		param.put("InvestRule", style);
		command = "10046";
		execute();
	}

	/**
	 * Copies the fields the public methods filled into the base class's request fields. They are
	 * assigned after super.initParams() runs, so these values are the ones left in place.
	 */
	@Override
	protected void initParams()
	{
		super.initParams();
		mParam = param;
		mCommand = command;
	}

	/**
	 * Obtains a fresh Message per reply. The ifs are independent, but command holds one value, so
	 * at most one branch sends. Example: after modifySex, command is "10046" and CATEGORY is
	 * "CXCommands.MODIFY_SEX", so what becomes 10.
	 */
	@Override
	public void requestSuccessed(String data)
	{
		mMessage = mHandler.obtainMessage();
		if (command.equals("10008"))
		{
			mMessage.what = COMMAND_LOGIN;
			mMessage.obj = UserParser.parseLogin(data);
			mHandler.sendMessage(mMessage);
		}
		if (command.equals("10007"))
		{
			mMessage.what = COMMAND_REGISTER_SUCCESSED;
			
			mMessage.obj = UserParser.parseRegister(data);
			mHandler.sendMessage(mMessage);
		}
		if (command.equals("10006"))
		{
		}
		if (command.equals("10009"))
		{
			mMessage.what = COMMAND_LOGOUT_SUCCESSED;
			mHandler.sendMessage(mMessage);
		}
		if (command.equals("10061"))
		{
			mMessage.what = COMMAND_GET_USER_INFO_SUCCESSED;
			mMessage.obj = UserParser.parseUserInfo(data);
			mHandler.sendMessage(mMessage);
		}
		if (command.equals("10048"))
		{
			mMessage.what = COMMAND_CHANGE_ACCOUNT_SUCCESSED;
			mHandler.sendMessage(mMessage);
		}
		if (command.equals("10026"))
		{
			mMessage.what = COMMAND_CHANGE_PASSWORD_SUCCESSED;
			mHandler.sendMessage(mMessage);
		}
		if (command.equals("10020"))
		{
			// The raw reply string is passed on unparsed, unlike login or user info.
			mMessage.obj = data;
			mMessage.what = COMMAND_FIND_PASSWORD_SUCCESSED;
			mHandler.sendMessage(mMessage);
		}
		if (command.equals("10024"))
		{
			mMessage.what = COMMAND_BIND_MOBILE_SUCCESSED;
			mHandler.sendMessage(mMessage);
		}
		if (command.equals("10046"))
		{
			// CATEGORY is static and shared by all instances. A 10046 edit started on another
			// instance before this reply arrives changes which what is chosen.
			if (CATEGORY.equals("CXCommands.MODIFY_NICK_NAME"))
			{
				mMessage.what = COMMAND_MODIFY_NAME_SUCCESSED;
			}
			else if (CATEGORY.equals("CXCommands.MODIFY_SEX"))
			{
				mMessage.what = COMMAND_MODIFY_SEX_SUCCESSED;
			}
			else if (CATEGORY.equals("CXCommands.MODIFY_BIRTHDAY"))
			{
				mMessage.what = COMMAND_MODIFY_BIRTHDAY_SUCCESSED;
			}
			else if (CATEGORY.equals("CXCommands.MODIFY_INVEST_MODE"))
			{
				mMessage.what = COMMAND_MODIFY_MODE_SUCCESSED;
			}
			else if (CATEGORY.equals("CXCommands.MODIFY_INVEST_STYLE"))
			{
				mMessage.what = COMMAND_MODIFY_STYLE_SUCCESSED;
			}
			else if (CATEGORY.equals("CXCommands.MODIFY_INVEST_AREA"))
			{
				mMessage.what = COMMAND_MODIFY_AREA_SUCCESSED;
			}
			// If CATEGORY matches none of the cases, what stays 0 and the message is still sent.
			mHandler.sendMessage(mMessage);
		}
		if (command.equals("10047"))
		{
			// The toast appears before parsing. If the reply is not a JSON array whose first
			// object has HeadImg, the JSONException is only printed and no Message is sent, though
			// the toast was shown.
			CXToast.showToast(mContext, "图片上传成功");
			String newHeadUrl;
			try
			{
				newHeadUrl = new JSONArray(data).getJSONObject(0).getString("HeadImg");
				mMessage.what = COMMAND_MODIFY_HEAD_SUCCESSED;
				mMessage.obj = newHeadUrl;
				mHandler.sendMessage(mMessage);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		if (command.equals("10015"))
		{
			CXToast.showToast(mContext, "图片上传成功");
			String newCoverUrl;
			try
			{
				// Same pattern as the head image: reads BgHeadImg from the first element of a JSON
				// array.
				newCoverUrl = new JSONArray(data).getJSONObject(0).getString("BgHeadImg");
				mMessage.what = COMMAND_MODIFY_COVER_SUCCESSED;
				mMessage.obj = newCoverUrl;
				mHandler.sendMessage(mMessage);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		if (command.equals("10014"))
		{
			mMessage.what = COMMAND_GET_VISITOR_SUCCESSED;
			// The parsed visitor result travels in obj for the Handler to read.
			mMessage.obj = UserParser.parseVisitor(data);
			mHandler.sendMessage(mMessage);
		}
	}

	/**
	 * Every failure posts what = LOGIN_FAILED (-110), whatever command was running, before any
	 * toast. Callers tell failures apart only by their own context.
	 */
	@Override
	public void requestFailed(HttpResult result)
	{
		mMessage = mHandler.obtainMessage();
		mMessage.what = LOGIN_FAILED;
		mHandler.sendMessage(mMessage);
		// Maps known server result codes to user-facing toasts. Example: -371 from modifyAccount
		// shows that an account can be changed only once.
		switch (result.getResultCode())
		{
			case -241:
				CXToast.showToast(mContext, "该账号已经存在");
				break;
			case -343:
				CXToast.showToast(mContext, "该手机号已绑定");
				break;
			case -371:
				CXToast.showToast(mContext, "账号只能修改一次");
				break;
			case -372:
				CXToast.showToast(mContext, "账号已存在");
				break;
			// A result code equal to LOGIN_FAILED (-110) shows the login-failed text from string
			// resources.
			case LOGIN_FAILED:
				CXToast.showToast(mContext, mContext.getString(R.string.toast_login_failed));
				break;
			// Codes not listed still send the failure Message but show no toast.
			default:
				break;
		}
	}
}
