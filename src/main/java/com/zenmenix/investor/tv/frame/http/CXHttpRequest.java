/*
 * Relays the outcome of an AsyncHttpRequest to a single RequestCompleteListener. On success it
 * passes only the result data string; on failure it passes the whole HttpResult.
 */
package com.zenmenix.investor.tv.frame.http;

/**
 * 业务请求基类: 把请求结果交给 RequestCompleteListener
 */
public class CXHttpRequest extends AsyncHttpRequest {

	private RequestCompleteListener mListener;

	public interface RequestCompleteListener {
		/**
		 * @param data 返回的数据串
		 */
		public void requestSuccessed(String data);

		public void requestFailed(HttpResult result);
	}

	public void setRequestCompleteListener(RequestCompleteListener listener) {
		// Must be set before the request finishes, because both callbacks call the listener
		// without a null check.
		mListener = listener;
	}

	/**
	 * Subclasses set mParam and mCommand after calling this.
	 */
	@Override
	protected void initParams() {
	}

	@Override
	protected void onRequestSuccess(HttpResult result) {
		mListener.requestSuccessed(result.getResultData());
	}

	@Override
	protected void onRequestFail(HttpResult result) {
		mListener.requestFailed(result);
	}
}
