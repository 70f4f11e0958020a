/*
 * Holds one news flash: its title and its publish time in seconds, which NewsAdapter multiplies by
 * 1000.
 */
package com.zenmenix.investor.tv.model;

/**
 * 快讯,由 gson 按字段名解析
 */
public class NewsInfo {
	private String title;
	/**
	 * 发布时间,单位秒
	 */
	private long timestamp;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
