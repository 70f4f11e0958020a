/*
 * Plain holder for one user's account, profile, notification and activity data, with no behaviour
 * beyond storage. Every field is public and also has a getter and setter pair, so callers may read
 * or write either way, and both reach the same field. No method validates, converts or copies
 * anything: a setter stores exactly the value given, including null strings, and an unset object
 * keeps the Java defaults of 0 and null.
 */
package com.zenmenix.investor.tv.model;

public class FansInfo {
	/**
	 * Capitalised field names keep their exact spelling, and the accessor names are built from
	 * them, so UId is reached through getUId and setUId.
	 */
	public int UId;
	public String Token;
	/**
	 * The three token strings are stored side by side and are independent; setting one leaves the
	 * other two untouched.
	 */
	public String IOSToken;
	public String AndroidToken;
	/**
	 * These two switches, like IsVerify and IsAnalyst further down, are plain ints rather than
	 * booleans, and no range is enforced, so any int passed in is kept as is.
	 */
	public int NotifySoundOn;
	public int NotifyShakeOn;
	public String UserName;
	/**
	 * Both the new and the old password strings live on the same object, and nothing here clears
	 * either one after use.
	 */
	public String Password_New;
	public String Password_Old;
	public String Email;
	public String PhoneNumber;
	public long QQ;
	public String NickName;
	public String HeadImg;
	public int UserSex;
	public String Intro;
	public String Area;
	/**
	 * This value and AddTime, LastLoginTime and UpdateTime are longs; their unit and epoch are set
	 * by whoever fills them, not by this class.
	 */
	public long BrithDay;
	public String Interest;
	public long AddTime;
	public long LastLoginTime;
	public int FollowCount;
	public int IsVerify;
	public String Dynamic;
	public int DynamicCount;
	public long UpdateTime;
	public int Hots;
	public int IsAnalyst;
	public int RoomId;

	/**
	 * Unlike the other fields, this one starts with a lower-case letter, yet it still has its own
	 * getter and setter.
	 */
	public String specialtyItems;
	public int getUId() {
		return UId;
	}
	public void setUId(int uId) {
		UId = uId;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
	public String getIOSToken() {
		return IOSToken;
	}
	public void setIOSToken(String iOSToken) {
		IOSToken = iOSToken;
	}
	public String getAndroidToken() {
		return AndroidToken;
	}
	public void setAndroidToken(String androidToken) {
		AndroidToken = androidToken;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getPassword_New() {
		return Password_New;
	}
	public void setPassword_New(String password_New) {
		Password_New = password_New;
	}
	public String getPassword_Old() {
		return Password_Old;
	}
	public void setPassword_Old(String password_Old) {
		Password_Old = password_Old;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getHeadImg() {
		return HeadImg;
	}
	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}
	public int getUserSex() {
		return UserSex;
	}
	public void setUserSex(int userSex) {
		UserSex = userSex;
	}
	public String getArea() {
		return Area;
	}
	public void setArea(String area) {
		Area = area;
	}
	public String getDynamic() {
		return Dynamic;
	}
	public void setDynamic(String dynamic) {
		Dynamic = dynamic;
	}
	public int getDynamicCount() {
		return DynamicCount;
	}
	public void setDynamicCount(int dynamicCount) {
		DynamicCount = dynamicCount;
	}
	public String getIntro() {
		return Intro;
	}
	public void setIntro(String intro) {
		Intro = intro;
	}
	public long getBrithDay() {
		return BrithDay;
	}
	public void setBrithDay(long brithDay) {
		BrithDay = brithDay;
	}
	public String getInterest() {
		return Interest;
	}
	public void setInterest(String interest) {
		Interest = interest;
	}
	
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	public long getQQ() {
		return QQ;
	}
	public void setQQ(long qQ) {
		QQ = qQ;
	}
	public int getNotifySoundOn() {
		return NotifySoundOn;
	}
	public void setNotifySoundOn(int notifySoundOn) {
		NotifySoundOn = notifySoundOn;
	}
	public int getNotifyShakeOn() {
		return NotifyShakeOn;
	}
	public void setNotifyShakeOn(int notifyShakeOn) {
		NotifyShakeOn = notifyShakeOn;
	}
	public long getAddTime() {
		return AddTime;
	}
	public void setAddTime(long addTime) {
		AddTime = addTime;
	}
	public long getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(long updateTime) {
		UpdateTime = updateTime;
	}
	public long getLastLoginTime() {
		return LastLoginTime;
	}
	public void setLastLoginTime(long lastLoginTime) {
		LastLoginTime = lastLoginTime;
	}
	public int getFollowCount() {
		return FollowCount;
	}
	public void setFollowCount(int followCount) {
		FollowCount = followCount;
	}
	
	public int getIsVerify() {
		return IsVerify;
	}
	public void setIsVerify(int isVerify) {
		IsVerify = isVerify;
	}
	
	public int getIsAnalyst() {
		return IsAnalyst;
	}
	public void setIsAnalyst(int isAnalyst) {
		IsAnalyst = isAnalyst;
	}
	
	public int getHots() {
		return Hots;
	}
	public void setHots(int hots) {
		Hots = hots;
	}
	
	public int getRoomId() {
		return RoomId;
	}
	public void setRoomId(int roomId) {
		RoomId = roomId;
	}
	public String getSpecialtyItems() {
		return specialtyItems;
	}
	public void setSpecialtyItems(String specialtyItems) {
		this.specialtyItems = specialtyItems;
	}
}
