/*
 * Stores one conversation entry per room in the ORMLite table MyMessage. Each entry holds both
 * participants' ids, names and head images, the talk and read flags, the latest description and
 * time, a category and an unread count. Beyond the plain accessors, helpers take one participant's
 * id and return a value from the from or to columns, choosing between them only by comparing that
 * id with fromId.
 */
package com.zenmenix.investor.tv.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 讨论组列表展示 item 信息
 * 
 */
@DatabaseTable(tableName="MyMessage")
public class MyMessage {
	/**
	 * roomId is the primary key and is not generated, so the caller must set it before saving, and
	 * the table holds one row per room id.
	 */
	@DatabaseField(id=true)
	private int roomId;
	@DatabaseField
	private String roomTitle;
	@DatabaseField
	private int roomCategory;
	@DatabaseField
	private int fromId;
	@DatabaseField
	private String  fromName;
	@DatabaseField
	private String fromHeadImg;
	@DatabaseField
	private int toId;
	@DatabaseField
	private String  toName;
	@DatabaseField
	private String toHeadImg;
	@DatabaseField
	private boolean canTalked;
	@DatabaseField
	private boolean canReaded;
	@DatabaseField
	private String lastestDesc;
	@DatabaseField
	private Date lastestTime;
	@DatabaseField
	private int category;
	@DatabaseField
	private int noReadyCount;//未读消息数量

	
	/**
	 * Only fromId is compared. With fromId 7 and toId 9, passing 7 returns toHeadImg and passing 9
	 * returns fromHeadImg; an id that matches neither side also gives fromHeadImg.
	 */
	public String getAnalystImage(int investorId) {
		return investorId == fromId ? toHeadImg : fromHeadImg;
	}
	
	/**
	 * With fromId 7, passing 7 returns toName, and any other id returns fromName.
	 */
	public String getInvestorName(int analystUid) {
		return analystUid == fromId ? toName:fromName;
	}
	
	/**
	 * Unlike getInvestorName, this returns the side whose id equals analystUid: with fromId 7,
	 * passing 7 gives fromName, while 9 or any other id gives toName.
	 */
	public String getAnalystName(int analystUid) {
		return analystUid != fromId ? toName:fromName;
	}
	
	
	/**
	 * An analystUid equal to fromId yields toId; any other value, whether it matches toId or not,
	 * yields fromId.
	 */
	public int getInvestorUid(int analystUid) {
		return analystUid == fromId ? toId : fromId;
	}
	
	/**
	 * Same rule as getInvestorUid: with fromId 7, passing 7 gives toId, and passing 9 or an
	 * unknown id gives fromId.
	 */
	public int getAnalystUid(int investorId) {
		return investorId != fromId ? fromId : toId;
	}
	
	
	public int getRoomId() {
		return roomId;
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	
	public String getRoomTitle() {
		return roomTitle;
	}
	public void setRoomTitle(String roomTitle) {
		this.roomTitle = roomTitle;
	}
	public int getRoomCategory() {
		return roomCategory;
	}
	public void setRoomCategory(int roomCategory) {
		this.roomCategory = roomCategory;
	}
	public int getFromId() {
		return fromId;
	}
	public void setFromId(int fromId) {
		this.fromId = fromId;
	}
	public String getFromName() {
		return fromName;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public String getFromHeadImg() {
		return fromHeadImg;
	}
	public void setFromHeadImg(String fromHeadImg) {
		this.fromHeadImg = fromHeadImg;
	}
	public int getToId() {
		return toId;
	}
	public void setToId(int toId) {
		this.toId = toId;
	}
	public String getToName() {
		return toName;
	}
	public void setToName(String toName) {
		this.toName = toName;
	}
	public String getToHeadImg() {
		return toHeadImg;
	}
	public void setToHeadImg(String toHeadImg) {
		this.toHeadImg = toHeadImg;
	}
	public boolean isCanTalked() {
		return canTalked;
	}
	public void setCanTalked(boolean canTalked) {
		this.canTalked = canTalked;
	}
	public boolean isCanReaded() {
		return canReaded;
	}
	public void setCanReaded(boolean canReaded) {
		this.canReaded = canReaded;
	}
	public String getLastestDesc() {
		return lastestDesc;
	}
	public void setLastestDesc(String lastestDesc) {
		this.lastestDesc = lastestDesc;
	}
	public Date getLastestTime() {
		return lastestTime;
	}
	public void setLastestTime(Date lastestTime) {
		this.lastestTime = lastestTime;
	}
	
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getNoReadyCount() {
		return noReadyCount;
	}
	public void setNoReadyCount(int noReadyCount) {
		this.noReadyCount = noReadyCount;
	}
	@Override
	public String toString() {
		return "TalkListInfo [roomId=" + roomId + ", roomTitle=" + roomTitle
				+ ", roomCategory=" + roomCategory + ", fromId=" + fromId
				+ ", fromName=" + fromName + ", fromHeadImg=" + fromHeadImg
				+ ", toId=" + toId + ", toName=" + toName + ", toHeadImg="
				+ toHeadImg + ", canTalked=" + canTalked + ", canReaded="
				+ canReaded + ", lastestDesc=" + lastestDesc + ", lastestTime="
				+ lastestTime + ", category=" + category + ", noReadyCount="
				+ noReadyCount + "]";
	}

}
