package com.brilavia.model;

/**
 * 用户信息: one row of the userinfo table (UserInfoDBManager).
 */
public class UserInfoDataObject {
	private int id;
	private String username = "";
	private String password = "";
	private String permission = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
