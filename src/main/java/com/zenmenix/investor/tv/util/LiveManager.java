/*
 * Drives a live room session over the shared BaseApplication.manager. open logs in with the
 * current user or visitor id, sends a room command and starts a voice connection. close sends
 * another room command and shuts the voice connection down. Text messages and praise or share
 * actions are sent as single-quoted JSON strings whose Json field holds a second, double-quoted
 * JSON document. Room numbers and user details come from the static CXContext state, which must be
 * filled before these calls.
 */
package com.zenmenix.investor.tv.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import com.fenlelix.investor.tv.base.BaseApplication;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.fenlelix.investor.tv.netPart.MyNetManager;
import com.fenlelix.investor.tv.talking.MyAudioManager;
import com.prisara.util.PropertiesUtils;

/**
 * 此类为直播室管理类，用于管理直播室服务器连接，直播室看房，发送消息等操作
 *
 */
public class LiveManager {

	private MyAudioManager mAudioManager;
	private Context mContext;
	
	public LiveManager(Context ctx)
	{
		mContext = ctx;
	}
	
	/**
	 * Order matters: the login frame is queued before the room command, and the network check only
	 * shows a toast without stopping the rest.
	 */
	public void open(){
		checkNetWork();
		loginServer();
		operateLive(3);
		startVoice();
	}
	
	public void close(){
		operateLive(5);
		if(mAudioManager != null)
		{
			mAudioManager.closeAudio();
		}
		mAudioManager = null;
	}
	
	//检查网络，不通的话报错
	private void checkNetWork()
	{
		if(!CXContext.IsNetWorkConnected){
			CXToast.showToast(mContext, "网络未连接,请检查网络后重新进入!");
		}
	}
	
	//登陆服务器
	private  void  loginServer()
	{
		String user  = null;
		// A UID of -1 selects the visitor's id instead of the logged-in user's.
		if(CXContext.UID == -1){
			user =String.valueOf(CXContext.visitor.getId());
		}else{
			user =String.valueOf(CXContext.UID);
		}
		byte [] ubuff = user.getBytes();
		// The frame is a four-byte length from intToByte followed by the id bytes; id "123" gives
		// 3 bytes and a 7-byte frame.
		byte [] sbuff = new byte [4+ubuff.length];
		byte [] len = MyNetManager.intToByte(ubuff.length);
		System.arraycopy(len, 0, sbuff, 0, 4);
		System.arraycopy(ubuff, 0, sbuff, 4, ubuff.length);
		BaseApplication.manager.pushSendData(sbuff, 10001);
	}
	//打开直播房间或关闭直播房间
	private void operateLive(int active)
	{
		int id = 0;
		String name = "";
		try{
			if(-1 == CXContext.UID){
				id = CXContext.visitor.getId();
			}else{
				id =  CXContext.UID;
				name = CXContext.loginUser.getNickName();
			}
		}catch(Exception e){}
		Log.d("live", "操作直播的id = "+id);
		String json = "{'MsgId':0,'SendKind':1,'SendCommand':"+active+",'RoomNumber':"+CXContext.liveInfo.getSoundRoomId()+",'Domain':'video.host.example','Json':'{\"identity\":3,\"account\":"+id+",\"nickname\":\""+escapeText(name)+"\"}'}";
		Log.d("live", "json = "+json);
		byte[] buff = json.getBytes();
		BaseApplication.manager.pushSendData(buff,10005);
	}
	//初始化发送语音
	private  void  startVoice()
	{
		// A missing or non-numeric voice_port makes parseInt throw NumberFormatException.
		mAudioManager = MyAudioManager.creatPlayer(PropertiesUtils.getPropertiesURL(mContext, "settings.properties", "voice_ip"), Integer.parseInt(PropertiesUtils.getPropertiesURL(mContext, "settings.properties", "voice_port")), CXContext.liveInfo.getVideoRoomId(), 0L, null);
		mAudioManager.start();
	}
	
	
	
	
	//发送文字
	
	public  void  send(String  body)
	{
		long  tm =  System.currentTimeMillis();
		String json = "{'MsgId':0,'SendKind':2,'SendCommand':7,'RoomNumber':"+CXContext.liveInfo.getSoundRoomId()+",'Domain':'video.host.example','Json':'{\"accountFrom\":"+CXContext.UID+",\"chatMsg\":\""+escapeText(body)+"\",\"nickName\":\""+escapeText(CXContext.loginUser.getNickName())+"\",\"chartTime\":"+tm+"}'}";
		Log.d("live", "json = "+json);
		byte[] bs = json.getBytes();
		BaseApplication.manager.pushSendData(bs,10005);
	}
	
	/**
	 * 将文本转义为内层JSON字符串内容，并适配外层单引号字符串
	 */
	private static String escapeText(String value)
	{
		// quote escapes the text and adds double quotes, which are then cut off. Backslashes are
		// doubled and single quotes escaped so the text survives the outer single-quoted layer.
		// For a"b, quote gives "a\"b", the inner part is a\"b and the result is a\\"b.
		String quoted = JSONObject.quote(String.valueOf(value));
		String inner = quoted.substring(1, quoted.length() - 1);
		return inner.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * 
	 * 会员送花或者分享
	 * 
	 * @param type  操作类型
	 */
	public  void  praiseOrShare(int type)
	{
		long  tm =  System.currentTimeMillis();
		String json = "{'MsgId':0,'SendKind':1,'SendCommand':16,'RoomNumber':"+CXContext.liveInfo.getSoundRoomId()+",'Domain':'video.host.example','Json':'{\"opttype\":"+type+",\"operatorId\":"+CXContext.UID+",\"opttime\":"+tm+"}'}";
		Log.d("live", "json = "+json);
		byte[] bs = json.getBytes();
		BaseApplication.manager.pushSendData(bs,10005);
	}
	
	public String  getKindName(String word)
	{
		
		try{
			
			// Unknown codes, and null, come back unchanged.
			if ("XAU".equals(word)) {
				return "现货黄金";
			}else if ("XAG".equals(word)) {
				return "现货白银";
			}else if("XAGUSD".equals(word)){
				return "天通银";
			}else if("AG15".equals(word)){
				return "粤贵银9995";
			}else if("ZAUCNY".equals(word)){
				return "纸黄金";
			}else if("ZAGCNY".equals(word)){
				return "纸白银";
			}else if("USD".equals(word)){
				return "美元指数";
			}else if("CONC".equals(word)){
				return "原油指数";
			}
			
		}catch(Exception  e){
			
		}
		return  word;
	}
	
	public  String  getkindType(int  type)
	{
		// Values outside 1 to 6 give an empty string.
		if(1 == type){
			return "周期：1分钟";
		}else if(2 == type){
			return "周期：5分钟";
		}else if(3 == type){
			return "周期：15分钟"; 
		}else if(4 == type){
			return "周期：30分钟"; 
		}else if(5 == type){
			return "周期：1小时";
		}else if(6 == type){
			return "周期：日线";
		}else{
			return "";
		}
	}
	

}
