/*
 * Fetches an analyst's forecast data through three numbered commands and posts the parsed replies
 * to an Android Handler. Each request method stores param and command and calls the inherited
 * execute, and initParams copies both into the base class fields. requestSuccessed then chooses a
 * parser by the stored command. Its what codes 0 to 3 overlap CommonRequest's, so a handler must
 * know which class sent a message, while failures reuse CommonRequest.REQUEST_FAILED.
 */
package com.zenmenix.investor.tv.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenmenix.investor.tv.frame.http.CXHttpRequest;
import com.zenmenix.investor.tv.frame.http.HttpResult;
import com.zenmenix.investor.tv.parser.ForecastParser;

import java.util.HashMap;
import java.util.Map;

public class ForcastRequest extends CXHttpRequest implements CXHttpRequest.RequestCompleteListener{
	private Context mContext;
	private Handler mHandler;
	private Message mMessage;
	private Map<String, Object> param;
	private String command;
	public static final int GET_FORECAST_COUNT_SUCCESS = 0;
	public static final int GET_FORECAST_LIST_SUCCESSED = 1;
	public static final int GET_LOOP_FORECAST_SUCCESSED = 2;
	public static final int GET_FORECAST_SUCCESSED =3;
	public ForcastRequest(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
		mMessage = mHandler.obtainMessage();
		this.setRequestCompleteListener(this);
	}

	public void getTotalCount(int analystId)
	{
		param = new HashMap<String, Object>();
		// Here OwnerId carries the analyst id, and the reply is parsed as a total count.
		param.put("OwnerId", analystId);
		
		command = "90361";
		execute();
	}

	public void getForecastList(int limit,int pageIndex,int analystId)
	{
		param = new HashMap<String, Object>();
		param.put("PageSize", limit);
		param.put("PageIndex", pageIndex);
		param.put("OwnerId", analystId);

		command = "90360";
		execute();
	}

	public void getForecast(int id)
	{
		param = new HashMap<String, Object>();
		param.put("Id", id);
		command = "90362";
		execute();
	}
	
	@Override
	protected void initParams() {
		super.initParams();
		mParam = param;
		mCommand = command;
	}
	@Override
	public void requestSuccessed(String responseString)
	{
		mMessage = mHandler.obtainMessage();
		if(command.equals("90361"))
		{
			mMessage.what = GET_FORECAST_COUNT_SUCCESS;
			mMessage.obj = ForecastParser.parseTotalForecasts(responseString);
			mHandler.sendMessage(mMessage);
		}
		if(command.equals("90360"))
		{
			mMessage.what = GET_FORECAST_LIST_SUCCESSED;
			mMessage.obj = ForecastParser.parseForecastList(responseString);
			mHandler.sendMessage(mMessage);
		}

		if(command.equals("90362"))
		{
			mMessage.what = GET_FORECAST_SUCCESSED;
			// A single forecast is parsed as a list and its first entry taken, so the reply must
			// yield at least one item or get(0) throws.
			mMessage.obj = ForecastParser.parseForecastList(responseString).get(0);
			mHandler.sendMessage(mMessage);
		}

	}

	@Override
	public void requestFailed(HttpResult result) {
		mMessage = mHandler.obtainMessage();
		mMessage.what = CommonRequest.REQUEST_FAILED;
		mHandler.sendMessage(mMessage);
	}
	
}
