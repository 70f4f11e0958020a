/*
 * Holds one chat record of a live room: sender id and name, text, time, a flag for messages the
 * current user sent, and an optional voice clip given by URL and length.
 */
package com.zenmenix.investor.tv.model;

import java.util.Date;

/**
 * 直播间聊天记录
 */
public class ChatInfo {
	private int userId;
	private String name;
	private String content;
	/**
	 * Kept as a Date, so callers can pass getTime() milliseconds to formatters such as
	 * DateUtil.getChatTime.
	 */
	private Date addTime;
	/**
	 * true 为本人发送
	 */
	private boolean send;
	private String soundUrl;
	private int soundLength;
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public boolean isSend() {
		return send;
	}
	public void setSend(boolean send) {
		this.send = send;
	}
	public String getSoundUrl() {
		return soundUrl;
	}
	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}
	public int getSoundLength() {
		return soundLength;
	}
	public void setSoundLength(int soundLength) {
		this.soundLength = soundLength;
	}
}
