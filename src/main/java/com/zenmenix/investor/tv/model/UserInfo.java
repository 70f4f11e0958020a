/*
 * Stores a user as a row in the ORMLite table UserInfo, with account, password, token, identity,
 * nickname and head image URL.
 */
package com.zenmenix.investor.tv.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息(登录用户与游客)。The id is the server's user id, not generated, so the table keeps
 * one row per user.
 */
@DatabaseTable(tableName="UserInfo")
public class UserInfo {
	/**
	 * With id=true ORMLite uses this value as given. createOrUpdate or update with an existing id
	 * rewrites that row, while create with it fails.
	 */
	@DatabaseField(id=true)
	private int id;
	@DatabaseField
	private String account;
	@DatabaseField
	private String password;
	@DatabaseField
	private String token;
	/**
	 * 身份: 2 为游客
	 */
	@DatabaseField
	private int identity;
	@DatabaseField
	private String nickName;
	@DatabaseField
	private String headImageUrl;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getIdentity() {
		return identity;
	}
	public void setIdentity(int identity) {
		this.identity = identity;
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
}
