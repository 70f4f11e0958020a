/*
 * Describes one analyst in the square grid. SquareAdapter shows the nickname, intro and head
 * image, and uses id both as text for the follow lookup and for the click callback.
 */
package com.zenmenix.investor.tv.model;

/**
 * 分析师广场中的分析师
 */
public class SquareAnalystInfo {
	private int id;
	private String nickName;
	private String headImageUrl;
	private String intro;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadImageUrl() {
		return headImageUrl;
	}
	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
}
