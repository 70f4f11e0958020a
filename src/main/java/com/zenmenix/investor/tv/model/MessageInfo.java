/*
 * Maps one chat message to a row of the ORMLite table MessageInfo, holding the room and sender,
 * content in text, voice or image form, timing, read, send and sync state, and a private message
 * link. Each annotated field becomes a column. The class has only the implicit no-argument
 * constructor, which ORMLite needs to rebuild rows into objects. Accessors read and write the
 * fields directly, without checks.
 */
package com.zenmenix.investor.tv.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="MessageInfo")
public class MessageInfo {
	/**
	 * The database generates Id on insert and writes it back into the object, so a new message can
	 * leave it at 0 before it is saved.
	 */
	@DatabaseField(generatedId=true)
	private int Id;
	@DatabaseField
	private int RoomId;	
	@DatabaseField
	private int UsersId;
	@DatabaseField
	private String UsersName;
	@DatabaseField
	private String UsersHeadImg;
	@DatabaseField
	private int Pattern;
	@DatabaseField
	private String Style;
	@DatabaseField
	private String Content;
	@DatabaseField
	private String SoundUrl;
	@DatabaseField
	private int SoundLong;
	@DatabaseField
	private String ImgThumUrl;
	@DatabaseField
	private String ImgUrl;
	@DatabaseField
	private long AddTime;
	/**
	 * TheReadUsers, SendUserList and ReceiveList are each a single String column; any list inside
	 * one of them is packed and unpacked by callers, not here.
	 */
	@DatabaseField
	private String TheReadUsers;
	/**
	 * IsSend and IsSync are int columns, so their states are stored as numbers that callers must
	 * interpret.
	 */
	@DatabaseField
	private int IsSend;
	@DatabaseField
	private String SendUserList;
	@DatabaseField
	private String ReceiveList;
	@DatabaseField
	private int IsSync;
	@DatabaseField
	private int privateId;//私信id
	@DatabaseField
	private int status;
	/**
	 * This reference has no DatabaseField annotation, so it is not saved; a message read back from
	 * the table has it null until a caller sets it again.
	 */
	private SubscibeInfo subscibeInfo;
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getRoomId() {
		return RoomId;
	}
	public void setRoomId(int roomId) {
		RoomId = roomId;
	}
	public int getUsersId() {
		return UsersId;
	}
	public void setUsersId(int usersId) {
		UsersId = usersId;
	}
	public String getUsersName() {
		return UsersName;
	}
	public void setUsersName(String usersName) {
		UsersName = usersName;
	}
	public String getUsersHeadImg() {
		return UsersHeadImg;
	}
	public void setUsersHeadImg(String usersHeadImg) {
		UsersHeadImg = usersHeadImg;
	}
	public int getPattern() {
		return Pattern;
	}
	public void setPattern(int pattern) {
		Pattern = pattern;
	}	
	public String getStyle() {
		return Style;
	}
	public void setStyle(String style) {
		Style = style;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getSoundUrl() {
		return SoundUrl;
	}
	public void setSoundUrl(String soundUrl) {
		SoundUrl = soundUrl;
	}
	public int getSoundLong() {
		return SoundLong;
	}
	public void setSoundLong(int soundLong) {
		SoundLong = soundLong;
	}
	public String getImgThumUrl() {
		return ImgThumUrl;
	}
	public void setImgThumUrl(String imgThumUrl) {
		ImgThumUrl = imgThumUrl;
	}
	public String getImgUrl() {
		return ImgUrl;
	}
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
	public long getAddTime() {
		return AddTime;
	}
	public void setAddTime(long addTime) {
		AddTime = addTime;
	}
	public String getTheReadUsers() {
		return TheReadUsers;
	}
	public void setTheReadUsers(String theReadUsers) {
		TheReadUsers = theReadUsers;
	}
	public int getIsSend() {
		return IsSend;
	}
	public void setIsSend(int isSend) {
		IsSend = isSend;
	}
	public String getSendUserList() {
		return SendUserList;
	}
	public void setSendUserList(String sendUserList) {
		SendUserList = sendUserList;
	}
	public String getReceiveList() {
		return ReceiveList;
	}
	public void setReceiveList(String receiveList) {
		ReceiveList = receiveList;
	}
	public int getIsSync() {
		return IsSync;
	}
	public void setIsSync(int isSync) {
		IsSync = isSync;
	}
	public int getPrivateId() {
		return privateId;
	}
	public void setPrivateId(int privateId) {
		this.privateId = privateId;
	}
	public SubscibeInfo getSubscibeInfo() {
		return subscibeInfo;
	}
	public void setSubscibeInfo(SubscibeInfo subscibeInfo) {
		this.subscibeInfo = subscibeInfo;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
