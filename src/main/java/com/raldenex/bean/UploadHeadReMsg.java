/*
 * Reply with a text status, a message and a photoUrl string.
 */
package com.raldenex.bean;

public class UploadHeadReMsg {
	private String status;
	private String msg;
	private String photoUrl;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}
