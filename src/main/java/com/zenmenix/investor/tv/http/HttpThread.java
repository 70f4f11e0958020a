/*
 * Posts one command to a fixed HTTPS endpoint as a UTF-8 form and hands the reply text back to a
 * Handler. run performs the blocking POST on whatever thread executes it and turns failures into
 * an empty string. It then sends a Message with arg1 set to the caller's flag and obj set to the
 * text. MyPost builds a new client for each call and shuts it down afterwards.
 */
package com.zenmenix.investor.tv.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpThread implements Runnable
{

	private String CMDId, JSon, Token, Md5;
	private Handler handler;
	private int handFlag;
	private Context ctx;

	/**
	 * 
	 * @param CMDId
	 *            操作编码
	 * @param JSon
	 *            json序列化后字串
	 * @param Token
	 *            Token序列化后字串
	 * @param Md5
	 *            MD5验证码 MD5(JSon+Token)
	 * @param handler
	 *            处理结果 要处理的Handler
	 * @param HandFlag
	 *            消息的arg1值
	 */

	public HttpThread(Context ctx, String CMDId, String JSon, String Token,
			String Md5, Handler handler, int HandFlag)
	{
		this.CMDId = CMDId;
		this.JSon = JSon;
		this.Token = Token;
		this.Md5 = Md5;
		this.handler = handler;
		this.handFlag = HandFlag;
		this.ctx = ctx;
	}

	@Override
	public void run()
	{
			String mResult = MyPost();
			if (mResult == null)
			{
				mResult = "";
			} else
			{
				// Server replies "-1", "10" and "-3" are treated like a failed request, so the
				// handler sees the same empty string for every failure.
				if (mResult.equals("-1") || mResult.equals("10")
						|| mResult.equals("-3"))
				{
					mResult = "";
				}
			}
			Log.d("HttpThread", "HttpThread + mResult =" + mResult);
			
			// arg1 lets one handler tell apart replies from several threads; obj is always a
			// String and never null.
			Message m = new Message();
			m.arg1 = handFlag;
			m.obj = mResult;
			handler.sendMessage(m);
	}

	/**
	 * 请求解析基类
	 * 
	 * @return 返回JSON字串，null为请求失败或未得到结果
	 */
	private String MyPost()
	{

		HttpPost post = new HttpPost("https://service.example/req.aspx");
		DefaultHttpClient client = new DefaultHttpClient();
		String mResult = null;

		// Reads time out after 30 s and connection attempts after 20 s; either timeout surfaces as
		// an IOException.
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				30000);// 设置Socket读取超时时间

		client.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 20000);// 设置连接超时时间
		ArrayList<NameValuePair> nvParams = new ArrayList<NameValuePair>();

		nvParams.add(new BasicNameValuePair("CMDId", CMDId));
		nvParams.add(new BasicNameValuePair("JSon", JSon));
		nvParams.add(new BasicNameValuePair("Token", Token));
		nvParams.add(new BasicNameValuePair("MD5", Md5));
		try
		{
			post.setEntity(new UrlEncodedFormEntity(nvParams, HTTP.UTF_8));

			HttpResponse response = client.execute(post);

			// Any status other than 200 leaves the result null, which run then turns into an empty
			// string.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				mResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} else
			{
				mResult = null;
			}
		} catch (UnsupportedEncodingException e)
		{
		} catch (ClientProtocolException e)
		{
		} catch (IOException e)
		{
		}
		// The exceptions above are swallowed and leave mResult null. Shutting down the connection
		// manager here releases the client's connections after both success and failure.
		client.getConnectionManager().shutdown();
		return mResult;
	}
}
