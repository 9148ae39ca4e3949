/*
 * Reply wrapper with a status, a separate messageStatus string and a list of LeaveMsgInfo entries;
 * the two status fields are independent.
 */
package com.raldenex.bean;

import java.util.List;

public class LeaveMsgReMsg {
	private String status;
	private String messageStatus;
	private List<LeaveMsgInfo> data;

	public String getStatus() {
		return status;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public List<LeaveMsgInfo> getData() {
		return data;
	}
}
