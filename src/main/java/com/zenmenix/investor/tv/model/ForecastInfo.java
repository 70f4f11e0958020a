/*
 * Describes one forecast entry: id, title, author name and head image URL, HTML body, posting time
 * and a praise count. ForecastAdapter shows the title, analyst name, head image and addTime as
 * relative text.
 */
package com.zenmenix.investor.tv.model;

import java.util.Date;

/**
 * 预测(解盘)信息
 */
public class ForecastInfo {
	private int id;
	private String title;
	private String analystName;
	private String headImageUrl;
	/**
	 * HTML 内容
	 */
	private String content;
	/**
	 * ForecastAdapter calls getTime on this value, so it must be set for every listed item.
	 */
	private Date addTime;
	private int praise;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAnalystName() {
		return analystName;
	}
	public void setAnalystName(String analystName) {
		this.analystName = analystName;
	}
	public String getHeadImageUrl() {
		return headImageUrl;
	}
	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getAddTime() {
		return addTime;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	public int getPraise() {
		return praise;
	}
	public void setPraise(int praise) {
		this.praise = praise;
	}
}
