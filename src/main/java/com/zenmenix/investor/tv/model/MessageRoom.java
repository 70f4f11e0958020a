/*
 * Stores one chat room list entry as a row in the ORMLite table MessageRoom. The row holds room
 * and private ids, sender id, title, latest content, image, time of the latest message and the
 * unread count. Every field except id is a plain column.
 */
package com.zenmenix.investor.tv.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 聊天室列表项。A room is found by roomId together with privateId (its owner); id is generated.
 */
@DatabaseTable(tableName="MessageRoom")
public class MessageRoom {
	/**
	 * ORMLite assigns this key on insert, so a new object holds 0 until it is created in the
	 * database.
	 */
	@DatabaseField(generatedId=true)
	private int id;
	/**
	 * roomId alone is not the key; the generated id is, so two rows can share a roomId.
	 */
	@DatabaseField
	private int roomId;
	@DatabaseField
	private int privateId;
	@DatabaseField
	private int fromId;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String roomImageUrl;
	@DatabaseField
	private Date latestTime;
	@DatabaseField
	private int newsCount;//未读条数
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRoomId() {
		return roomId;
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	public int getPrivateId() {
		return privateId;
	}
	public void setPrivateId(int privateId) {
		this.privateId = privateId;
	}
	public int getFromId() {
		return fromId;
	}
	public void setFromId(int fromId) {
		this.fromId = fromId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getRoomImageUrl() {
		return roomImageUrl;
	}
	public void setRoomImageUrl(String roomImageUrl) {
		this.roomImageUrl = roomImageUrl;
	}
	public Date getLatestTime() {
		return latestTime;
	}
	public void setLatestTime(Date latestTime) {
		this.latestTime = latestTime;
	}
	public int getNewsCount() {
		return newsCount;
	}
	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}
}
