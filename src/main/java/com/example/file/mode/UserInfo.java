/*
 * Holds one saved account as a plain bean. LoginActivity fills it from the login response and
 * keeps a list of them, in which at most one has isRemember set to 1.
 */
package com.example.file.mode;

/**
 * A saved account (see UserInfoSerializer).
 */
public class UserInfo {

	private int userid;
	private int typeid;
	private String userName;
	private String userReName;
	/**
	 * Holds the password exactly as typed at sign-in, since LoginActivity copies it from the input
	 * field.
	 */
	private String password;
	/**
	 * LoginActivity uses 1 for the remembered account and 0 for every other stored account.
	 */
	private int isRemember;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserReName() {
		return userReName;
	}

	public void setUserReName(String userReName) {
		this.userReName = userReName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getIsRemember() {
		return isRemember;
	}

	public void setIsRemember(int isRemember) {
		this.isRemember = isRemember;
	}
}
