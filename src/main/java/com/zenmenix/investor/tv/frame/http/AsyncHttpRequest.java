/*
 * Sends app requests as HTTP GET calls through one shared loopj client and turns the replies into
 * HttpResult objects for subclasses. A subclass fills mCommand and mParam in initParams. execute
 * then serializes the parameters to JSON, sends them to the api_url endpoint and passes the parsed
 * reply to onRequestSuccess or onRequestFail. executeGet fetches a page from news_url and hands
 * back the raw body unparsed. parseResult and parser map an empty reply to code -999, a server
 * Code value to the result code and a JSON error to -2.
 */
package com.zenmenix.investor.tv.frame.http;

import com.zenmenix.investor.tv.util.CXLogger;
import com.zenmenix.investor.tv.util.StringUtil;
import com.fenlelix.investor.tv.base.BaseApplication;
import com.fenlelix.investor.tv.frame.constant.CXContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prisara.util.PropertiesUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求类
 * 
 * */
public abstract class AsyncHttpRequest {

	/**
	 * Command id sent as CMDId; the subclass sets it in initParams, before execute reads it.
	 */
	public String mCommand;
	/**
	 * Request parameters, serialized by Gson into the JSon query value.
	 */
	public Map<String, Object> mParam;

	/**
	 * Shared by every instance, so the timeout set below applies to all requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	// loopj's handler reaches its replies only through a weak reference: held here until finished
	private static Set<AsyncHttpResponseHandler> running = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());
	/**
	 * Kept only so onStart can log the exact string that was sent.
	 */
	private String requestJson;

	static {
		// loopj takes milliseconds, so 15 * 1000 is fifteen seconds.
		client.setTimeout(15 * 1000);
	}

	public void execute() {

		// Must run first, because mCommand and mParam are read right after.
		initParams();

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		requestJson = gson.toJson(mParam);
		RequestParams rp = new RequestParams();
		rp.put("JSon", requestJson);
		rp.put("CMDId", mCommand);
		rp.put("Token", CXContext.TOKEN);
		rp.put("MD5", "");

		// The base URL comes from the api_url key in settings.properties, and the parameters
		// travel as a query string.
		client.get(PropertiesUtils.getPropertiesURL(BaseApplication.getInstance(), "settings.properties", "api_url"), rp,
				new AsyncHttpResponseHandler() {
					{ running.add(this); }
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CXLogger.e(mCommand + "请求失败" + "\n" + error + "\n" + content);
						HttpResult result = new HttpResult();
						// No body means the server was never reached, so a -999 result is built
						// here; otherwise the error body is parsed like a normal reply.
						if (StringUtil.isNull(content)) {
							result.setResultCode(-999);
							result.setResultMessage("连接不到服务器或发生网络异常，请检查网络设置或重试");
							result.setHttpSuccess(false);
							onRequestFail(result);
						} else {
							onRequestFail(parseResult(content));
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						running.remove(this);
						CXLogger.e(mCommand + "请求结束");
					}

					@Override
					public void onStart() {
						super.onStart();
						CXLogger.e(mCommand + "请求开始" + "\n" + "请求串为 ： "
								+ requestJson);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!StringUtil.isNull(content))
							CXLogger.e(mCommand + "请求成功" + "\n" + "请求返回值长度："
									+ content.length() + "\n" + content);

						HttpResult result = parseResult(content);

						if (result != null) {
							// Success needs both checks: a reply with Code 0 passes, while a reply
							// with Code 3 gets httpSuccess false and goes to onRequestFail.
							if (result.isHttpSuccess()
									&& result.getResultCode() >= 0) {
								onRequestSuccess(result);
							} else {
								onRequestFail(result);
							}
						}
					}

				});
	}

	public void executeGet(int pageIndex) {

		RequestParams rp = new RequestParams();
		// The page number is sent as a string query value, for example page=2.
		rp.put("page", pageIndex + "");

		client.get(PropertiesUtils.getPropertiesURL(BaseApplication.getInstance(), "settings.properties", "news_url"), rp,
				new AsyncHttpResponseHandler() {
					{ running.add(this); }

					@Override
					public void onStart() {
						super.onStart();
						CXLogger.e("请求开始");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						HttpResult result = new HttpResult();

						// The news reply is not parsed: any non-empty body is passed on whole as
						// data with code 0.
						if (!StringUtil.isNull(content)) {
							CXLogger.e("请求成功" + "\n" + "请求返回值长度："
									+ content.length() + "\n" + content);
							result.setHttpSuccess(true);
							result.setResultCode(0);
							result.setResultData(content);
							onRequestSuccess(result);
						} else {
							result.setResultCode(-999);
							result.setResultMessage("连接不到服务器或发生网络异常，请检查网络设置或重试");
							result.setHttpSuccess(false);
							onRequestFail(result);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CXLogger.e("请求失败" + "\n" + error + "\n" + content);
						// parseResult gives the -999 network-failure result for a missing reply
						onRequestFail(parseResult(null));
					}

					@Override
					public void onFinish() {
						super.onFinish();
						running.remove(this);
						CXLogger.e("请求结束");
					}

				});
	}

	/**
	 * 初始化所需参数
	 * 
	 */
	protected abstract void initParams();

	/**
	 * 打包请求返回消息到HttpResult实体类中
	 */
	public HttpResult parseResult(String resultStr) {

		HttpResult result = new HttpResult();

		// Text that StringUtil.isNull rejects never reaches parser, whose substring(0, 1) needs at
		// least one character.
		if (StringUtil.isNull(resultStr)) {
			result.setResultCode(-999);
			result.setResultMessage("连接不到服务器或发生网络异常，请检查网络设置或重试");
			result.setHttpSuccess(false);
			return result;
		}

		return parser(resultStr);
	}

	/**
	 * 拆分返回json串
	 */
	private HttpResult parser(String json) {

		HttpResult result = new HttpResult();
		try {

			// A reply starting with [ is a bare array: it is re-serialized as data and marked
			// successful, with the code left at HttpResult's default.
			if (json.substring(0, 1).equals("[")) {
				JSONArray jsonArray = new JSONArray(json);
				result.setResultData(jsonArray.toString());
				result.setHttpSuccess(true);
			} else {
				JSONObject jsonObject = new JSONObject(json);
				// Objects with Code follow the newer envelope, where Code 0 supplies Des and Data
				// and any other Code is a server error; objects without Code only get the
				// newInterf flag, and their other fields stay untouched.
				if (jsonObject.has("Code")) {
					result.setNewInterf(true);
					int code = jsonObject.getInt("Code");
					if (code == 0) {
						result.setResultCode(code);
						// getString throws JSONException if Des or Data is absent, which lands in
						// the -2 branch below.
						result.setResultMessage(jsonObject.getString("Des"));
						result.setResultData(jsonObject.getString("Data"));
						result.setHttpSuccess(true);
					} else {
						result.setResultCode(code);
						result.setResultMessage("服务器返回值异常");
						result.setHttpSuccess(false);
					}
				} else {
					result.setNewInterf(false);
				}
			}
		} catch (JSONException e) {
			// -2 separates unreadable JSON from -999, which means no reply at all.
			result.setResultCode(-2);
			result.setResultMessage("解析返回值时发生异常");
			result.setHttpSuccess(false);
		}

		return result;
	}

	/**
	 * 请求成功返回
	 */
	protected abstract void onRequestSuccess(HttpResult result);

	/**
	 * 请求失败返回
	 */
	protected abstract void onRequestFail(HttpResult result);

	/**
	 * Empty by default, so a subclass overrides it only if it needs it.
	 */
	protected void onBackgroundSuccess(HttpResult result) {
	}

}
