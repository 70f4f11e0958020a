/*
 * Wraps the app's numbered server commands in one request object whose replies are posted to an
 * Android Handler. Each public request method fills the param map and the command code, then calls
 * the inherited execute or executeGet, and initParams copies those two fields into the base
 * class's mParam and mCommand. When the base class reports through the listener registered in the
 * constructor, requestSuccessed picks a parser by the stored command code and posts a Message
 * whose what is one of the constants below, while requestFailed posts REQUEST_FAILED. Because
 * param and command are instance state, each reply is routed by whichever command was set last on
 * this instance.
 */
package com.zenmenix.investor.tv.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.zenmenix.investor.tv.frame.http.CXHttpRequest;
import com.zenmenix.investor.tv.frame.http.HttpResult;
import com.zenmenix.investor.tv.parser.CommonParser;
import com.zenmenix.investor.tv.util.CXLogger;
import com.fenlelix.investor.tv.frame.constant.CXContext;

import java.util.HashMap;
import java.util.Map;

public class CommonRequest extends CXHttpRequest implements CXHttpRequest.RequestCompleteListener
{
	/**
	 * These are the Message.what values that requestSuccessed posts, each paired with one command
	 * code; REQUEST_FAILED marks any failed call.
	 */
	public static final int GET_LISTENER_NUM_SUCCESSED = 4;
	public static final int GET_LIVE_COUNT_SUCCESS = 0;
	public static final int GET_LIVE_LIST_SUCCESSED = 1;
	public static final int GET_LOOP_LIVE_SUCCESSED = 2;
	public static final int OPEN_LIVE_ROOM_SUCCESSED = 3;
	private Context mContext;
	private Handler mHandler;
	private Message mMessage;
	private Map<String, Object> param;
	private String command;
	public static final int GET_ROOM_MESSAGES_SUCCESSED = 5;
	public static final int GET_ROOM_MESSAGES_LOOPER_SUCCESSED = 6;
	public static final int SEND_MY_MESSAGE_SUCCESSED = 7;
	public static final int SET_ALERT_SUCCESSED = 8;
	public static final String CXCOMMANDS_GET_NEWS = "get_news";
	public static final int GET_NEWS_SUCCESSED = 9;
	public static final int GET_SQUARE_LIST_SUCCESSED = 10;
	public static final int GET_FANS_SUCCESSED = 204;
	public static final int REQUEST_ADD_CARED_SUCCESSED = 201;
	public static final int REQUEST_CANCEL_CARED_SUCCESSED = 202;
	public static final int REQUEST_FAILED = -101;
	//评论等级
	public static final int COMMAND_PRAISE_SUCCESSED = 207;
	//更新版本号
	public static final int CHECK_SUCCESSED = 100;

	/**
	 * The handler must not be null, because a message is obtained from it here, and the object
	 * registers itself as its own completion listener.
	 */
	public CommonRequest(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
		mMessage = mHandler.obtainMessage();
		this.setRequestCompleteListener(this);
	}
	//发表等级
	public void praise(int analystId,int degree)
	{
		param = new HashMap<String, Object>();
		param.put("OwnerId", CXContext.UID);
		param.put("LiveYcId", analystId);
		param.put("Type", degree);
		// AddTime is sent in whole seconds, so a currentTimeMillis value of 12345 becomes 12.
		param.put("AddTime", System.currentTimeMillis()/1000);
		command = "31123";
		execute();
	}
	//检测版本号
	public void checkVersion()
	{
		param = new HashMap<String, Object>();
		param.put("DeviceType", 5);
		param.put("DeviceNo", CXContext.model);
		param.put("VerCategory", 2);
		param.put("VersionNo",CXContext.versionName);
		// versionCode is appended to an empty string so that the server receives it as text.
		param.put("VersionDesNo", CXContext.versionCode+"");
		param.put("ChannelNo",CXContext.channelId);
		param.put("BD_ChannelID", 0);
		param.put("BD_UserID", 0);
		param.put("AccoundType", "1");
		command = "90320";
		execute();
	}
	//添加关注
	public void addCared(int analystId)
	{
		param = new HashMap<String,Object>();
		param.put("OwnerId", CXContext.UID);
		param.put("AttentionId", analystId);
		command = "50075";
		execute();
	}
	//取消关注
	public void cancelCared(int analystId)
	{
		param = new HashMap<String,Object>();
		param.put("OwnerId", CXContext.UID);
		param.put("AttentionId", analystId);
		command = "50095";
		execute();
	}
	
	//获取关注列表
	public void getFans(int pageSize, int pageIndex,String query)
	{
		// With no logged-in user (UID -1), nothing is sent and the handler gets no message at all,
		// not even REQUEST_FAILED.
		if(CXContext.UID == -1)
		{
			CXLogger.e("未登录,无法获取分析师列表");
			return;
		}
		param = new HashMap<String,Object>();
		param.put("OwnerId", CXContext.UID);
		param.put("PageSize", pageSize);
		param.put("PageIndex", pageIndex);
		param.put("Query", query);
		command = "50060";
		execute();
	}
	//分析师广场获取列表
	public void getAnalystSquareList(int pageSize,int pageIndex, int category, String keyQuery)
	{
		param = new HashMap<String, Object>();
		param.put("PageSize", pageSize);
		param.put("PageIndex", pageIndex);
		param.put("Categroy", category);
		param.put("KeyQuery", keyQuery);
		command = "90390";
		execute();
	}

	public void sendCrashReport(String baseString) 
	{
		param = new HashMap<String, Object>();
		// The text is Base64-encoded from its platform-default-charset bytes, and Base64.DEFAULT
		// inserts line breaks into long output.
		param.put("LogFileBase",Base64.encodeToString(baseString.getBytes(), Base64.DEFAULT));
		command = "90400";
		execute();
	}

	public void getLivingCount(int analystId)
	{
		param = new HashMap<String, Object>();
		// Asks for a single item on page 1; the reply is parsed as a total count and posted as
		// GET_LIVE_COUNT_SUCCESS.
		param.put("PageSize", 1);
		param.put("PageIndex", 1);
		param.put("Category","1");
		param.put("AnalystsId", analystId);
		
		
		command = "31181";
		execute();
	}
	public void getTotalCount(int pageSize,int pageIndex,int analystId)
	{
		param = new HashMap<String, Object>();
		// Sends a page size of 1000 and page 1 under command 31181, the same command as
		// getLivingCount, so its reply also arrives as GET_LIVE_COUNT_SUCCESS.
		param.put("PageSize", 1000);
		param.put("PageIndex", 1);
		param.put("Category","1");
		param.put("AnalystsId", analystId);
		
		
		command = "31181";
		execute();
	}
	
	
	public void getLiveInfoList(int pageSize,int pageIndex,int analystId)
	{
		param = new HashMap<String, Object>();
		param.put("PageSize", pageSize);
		param.put("PageIndex", pageIndex);
		param.put("Category","1");
		param.put("AnalystsId", analystId);
		
		command = "31180";
		execute();
	}
	public void openLiveRoom(int liveId) 
	{
		param = new HashMap<String, Object>();
		param.put("LiveId", liveId);
		
		command = "31110";
		execute();
	}
	
	public void getLiveRoomListenerNum(int liveId)
	{
		param = new HashMap<String, Object>();
		param.put("LiveId", liveId);
		
		command = "31050";
		execute();
	}
	
	public void getLiveRoomMessages(int liveId,int pageSize, int pageIndex) 
	{
		param = new HashMap<String, Object>();
		param.put("LiveId", liveId);
		param.put("PageSize", pageSize);
		param.put("PageIndex", pageIndex);
		
		command = "31020";
		execute();
	}

	public void getLooperMessage(int liveId) 
	{
		param = new HashMap<String, Object>();
		param.put("LiveId", liveId);
		command = "31040";
		execute();
	}
	
	public void sendMyMessage(int liveId, String content)
	{
		param = new HashMap<String, Object>();
		param.put("LiveId", liveId);
		param.put("Contents", content);
		// Sound and image payloads are sent as empty strings, so only text content goes out.
		param.put("SoundBase64","");
		param.put("ImgBase64","");
		command = "31030";
		execute();
	}
	public void addAlert(int liveId)
	{
		param = new HashMap<String, Object>();
		param.put("Liveid", liveId);
		param.put("Audienceid", CXContext.UID);
		command = "31100";
		execute();
	}

	public void getNews(int categoryId)
	{
		command = CXCOMMANDS_GET_NEWS;
		// The category id goes to executeGet as an argument instead of through the param map.
		executeGet(categoryId);
	}
	@Override
	protected void initParams() {
		super.initParams();
		// Hands the values set by the most recent request method to the base class fields.
		mParam = param;
		mCommand = command;
	}
	@Override
	public void requestSuccessed(String responseString)
	{
		// A fresh Message is obtained for each reply because a message already sent belongs to the
		// queue and cannot be posted again.
		mMessage = mHandler.obtainMessage();
		// Only one branch of this if chain can match, since command holds a single value; a code
		// with no branch posts nothing.
		if(command.equals("31181"))
		{
			mMessage.what = GET_LIVE_COUNT_SUCCESS;
			mMessage.obj = CommonParser.parseTotalLiveInfos(responseString);
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("31180"))
		{
			mMessage.what = GET_LIVE_LIST_SUCCESSED;
			mMessage.obj = CommonParser.parseLiveInfoList(responseString);
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("31110"))
		{
			mMessage.what = OPEN_LIVE_ROOM_SUCCESSED;
			mMessage.obj = CommonParser.parseOpenLiveRoom(responseString);
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("31050"))
		{
			mMessage.what = GET_LISTENER_NUM_SUCCESSED;
			// The listener count reply is parsed with the same parser as opening a room.
			mMessage.obj = CommonParser.parseOpenLiveRoom(responseString);
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("31020"))
		{
			mMessage.what = GET_ROOM_MESSAGES_SUCCESSED;
			mMessage.obj = CommonParser.parseRoomMessagesList(responseString);
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("31040"))
		{
			mMessage.what = GET_ROOM_MESSAGES_LOOPER_SUCCESSED;
			mMessage.obj = CommonParser.parseRoomMessagesList(responseString);
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("31030"))
		{
			mMessage.what = SEND_MY_MESSAGE_SUCCESSED;
			// The reply to a sent message is parsed as a room message list.
			mMessage.obj = CommonParser.parseRoomMessagesList(responseString);
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("31100"))
		{
			mMessage.what = SET_ALERT_SUCCESSED;
			mMessage.obj = CommonParser.parseOpenLiveRoom(responseString);
			mHandler.sendMessage(mMessage);
		}
		//获取新闻简报
		if(command.equals(CXCOMMANDS_GET_NEWS))
		{
			mMessage.what = GET_NEWS_SUCCESSED;
			mMessage.obj = CommonParser.parseNewsInfo(responseString);
			mHandler.sendMessage(mMessage);
		}
		//分析师广场列表
		if(command.equals("90390"))
		{
			mMessage.what = GET_SQUARE_LIST_SUCCESSED;
			mMessage.obj = CommonParser.parseSquareList(responseString);
			mHandler.sendMessage(mMessage);
		}
		//获取粉丝列表
		if(command.equals("50060"))
		{
			mMessage.what = GET_FANS_SUCCESSED;
			mMessage.obj = CommonParser.parseFans(responseString);
			mHandler.sendMessage(mMessage);
		}
		
		if(command.equals("50075"))
		{
			// Follow and unfollow replies carry no obj, so only the what code tells the handler
			// that the call succeeded.
			mMessage.what = REQUEST_ADD_CARED_SUCCESSED;
			
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("50095"))
		{
			mMessage.what = REQUEST_CANCEL_CARED_SUCCESSED;
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("90320"))
		{
			mMessage.what = CHECK_SUCCESSED;
			mMessage.obj = CommonParser.parseCheckVersion(responseString);
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("31123"))
		{
			// The rating reply is also posted without a parsed object.
			mMessage.what = COMMAND_PRAISE_SUCCESSED;
			
			mHandler.sendMessage(mMessage);
		}
	}

	@Override
	public void requestFailed(HttpResult result)
	{
		// The HttpResult is not passed on, so every failure reaches the handler as a bare
		// REQUEST_FAILED message.
		mMessage = mHandler.obtainMessage();
		
		mMessage.what = REQUEST_FAILED;
		mHandler.sendMessage(mMessage);
	}
}
