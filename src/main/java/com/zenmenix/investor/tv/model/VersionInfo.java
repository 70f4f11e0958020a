/*
 * Holds the details of one app update: its type, version number and description, download address,
 * publish time and change text. The six string constants give the same six values as text keys,
 * each matching a field name, so code that reads an update record by key can fill the matching
 * field. The class itself only stores values through plain accessors.
 */
package com.zenmenix.investor.tv.model;

import java.util.Date;

/**
 * 更新信息
 *  
 *
 */
public class VersionInfo {
	public static final String NATURE ="nature";//更新类型
	public static final String VERSION_NO ="versionNo";//版本号
	public static final String VERSION_DES_NO ="versionDesNo";//版本描述
	public static final String DOWN_URL ="downUrl";//下载地址
	public static final String PUBLISH_TIME ="publishTime";//发布时间
	public static final String DESCRIPTION ="description";// 更新内容

	/**
	 * nature is an int, so the update type arrives as a number whose meanings are not defined
	 * here.
	 */
	private int nature;
	private String versionNo;
	private String versionDesNo;
	private String downUrl;
	private Date publishTime;
	private String description;
	

	public int getNature() {
		return nature;
	}
	public void setNature(int nature) {
		this.nature = nature;
	}
	public String getVersionNo() {
		return versionNo;
	}
	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}
	public String getVersionDesNo() {
		return versionDesNo;
	}
	public void setVersionDesNo(String versionDesNo) {
		this.versionDesNo = versionDesNo;
	}
	public String getDownUrl() {
		return downUrl;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public Date getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	
}
