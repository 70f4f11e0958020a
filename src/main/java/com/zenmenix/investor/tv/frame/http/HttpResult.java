/*
 * Carries one request outcome between the HTTP layer and its listeners: whether the transfer
 * worked, the server's code and message, the data string, and which response format it came in.
 */
package com.zenmenix.investor.tv.frame.http;

/**
 * 请求返回结果
 */
public class HttpResult {
	private boolean httpSuccess;
	/**
	 * 返回码, 负数为失败
	 */
	private int resultCode;
	private String resultMessage;
	/**
	 * This string is what CXHttpRequest hands to requestSuccessed.
	 */
	private String resultData;
	/**
	 * 是否为带 Code 的新接口返回格式
	 */
	private boolean newInterf;
	public boolean isHttpSuccess() {
		return httpSuccess;
	}
	public void setHttpSuccess(boolean httpSuccess) {
		this.httpSuccess = httpSuccess;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultMessage() {
		return resultMessage;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
	public String getResultData() {
		return resultData;
	}
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
	public boolean isNewInterf() {
		return newInterf;
	}
	public void setNewInterf(boolean newInterf) {
		this.newInterf = newInterf;
	}
}
