/*
 * Read-only notice with id, type, tid, title, content, readstatus and creation time, all strings.
 */
package com.raldenex.bean;

public class NoticeInfo {
	private String id;
	private String type;
	private String tid;
	private String title;
	private String content;
	/**
	 * readstatus is text rather than a boolean, so callers compare string values.
	 */
	private String readstatus;
	private String create_time;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getReadstatus() {
		return readstatus;
	}

	public String getCreate_time() {
		return create_time;
	}
}
