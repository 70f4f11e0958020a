/*
 * Describes one live broadcast: title, analyst nickname, two image URLs, listener count, start
 * time and two room numbers. LiveAdapter shows the organisation image URL in its head image slot,
 * along with the nickname, the count and the start time.
 */
package com.zenmenix.investor.tv.model;

import java.util.Date;

/**
 * 直播信息
 */
public class LiveInfo {
	private String title;
	private String analystNickName;
	private String analystHeadImgUrl;
	private String analystOrgImgUrl;
	/**
	 * LiveAdapter shows this as text; for example, 128 becomes "128".
	 */
	private int listenerCount;
	/**
	 * Must be non-null for items shown by LiveAdapter, which formats its milliseconds.
	 */
	private Date startTime;
	/**
	 * 长连接直播间房间号
	 */
	private long soundRoomId;
	/**
	 * 语音房间号
	 */
	private long videoRoomId;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAnalystNickName() {
		return analystNickName;
	}
	public void setAnalystNickName(String analystNickName) {
		this.analystNickName = analystNickName;
	}
	public String getAnalystHeadImgUrl() {
		return analystHeadImgUrl;
	}
	public void setAnalystHeadImgUrl(String analystHeadImgUrl) {
		this.analystHeadImgUrl = analystHeadImgUrl;
	}
	public String getAnalystOrgImgUrl() {
		return analystOrgImgUrl;
	}
	public void setAnalystOrgImgUrl(String analystOrgImgUrl) {
		this.analystOrgImgUrl = analystOrgImgUrl;
	}
	public int getListenerCount() {
		return listenerCount;
	}
	public void setListenerCount(int listenerCount) {
		this.listenerCount = listenerCount;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public long getSoundRoomId() {
		return soundRoomId;
	}
	public void setSoundRoomId(long soundRoomId) {
		this.soundRoomId = soundRoomId;
	}
	public long getVideoRoomId() {
		return videoRoomId;
	}
	public void setVideoRoomId(long videoRoomId) {
		this.videoRoomId = videoRoomId;
	}
}
