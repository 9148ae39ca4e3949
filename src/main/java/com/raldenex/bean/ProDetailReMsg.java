/*
 * Reply wrapper with a text status and one ProDetailInfo object.
 */
package com.raldenex.bean;

public class ProDetailReMsg {
	private String status;
	private ProDetailInfo data;

	public String getStatus() {
		return status;
	}

	public ProDetailInfo getData() {
		return data;
	}
}
