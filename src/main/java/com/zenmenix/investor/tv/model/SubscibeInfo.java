/*
 * Holds a subscription notice: a category number and the message text to show.
 */
package com.zenmenix.investor.tv.model;

/**
 * 订阅消息内容(10010 消息的 Content),由 gson 按字段名解析
 */
public class SubscibeInfo {
	/**
	 * 31 预测, 33 直播
	 */
	private int category;
	private String msg;
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
