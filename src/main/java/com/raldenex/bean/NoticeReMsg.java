/*
 * Reply wrapper whose NoticeInfo entries sit under list rather than data.
 */
package com.raldenex.bean;

import java.util.List;

public class NoticeReMsg {
	private String status;
	private List<NoticeInfo> list;

	public String getStatus() {
		return status;
	}

	public List<NoticeInfo> getList() {
		return list;
	}
}
