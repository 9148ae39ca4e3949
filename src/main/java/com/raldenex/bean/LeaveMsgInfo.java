/*
 * Read-only left message with creation time, user_type, user photo and content, all strings that
 * stay null until filled.
 */
package com.raldenex.bean;

public class LeaveMsgInfo {
	private String create_time;
	private String user_type;
	private String user_photo;
	private String content;

	public String getCreate_time() {
		return create_time;
	}

	public String getUser_type() {
		return user_type;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public String getContent() {
		return content;
	}
}
