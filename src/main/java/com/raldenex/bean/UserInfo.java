/*
 * Write-only record of mobile, password, code and an int type, filled through setters and read
 * back only through reflection.
 */
package com.raldenex.bean;

public class UserInfo {
	private String mobile;
	private String password;
	private String code;
	private int type;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setType(int type) {
		this.type = type;
	}
}
