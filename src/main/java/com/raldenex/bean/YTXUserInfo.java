/*
 * Mutable holder of four strings, appId, appToken, voipId and voipPwd, each with a getter and
 * setter and no checks.
 */
package com.raldenex.bean;

public class YTXUserInfo {
	private String appId;
	private String appToken;
	/**
	 * Setters store whatever they are given, including null, and the getters return it unchanged.
	 */
	private String voipId;
	private String voipPwd;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public String getVoipId() {
		return voipId;
	}

	public void setVoipId(String voipId) {
		this.voipId = voipId;
	}

	public String getVoipPwd() {
		return voipPwd;
	}

	public void setVoipPwd(String voipPwd) {
		this.voipPwd = voipPwd;
	}
}
