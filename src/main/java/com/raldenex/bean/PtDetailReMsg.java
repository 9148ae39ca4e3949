/*
 * Reply wrapper with a text status and one PtDetailInfo object.
 */
package com.raldenex.bean;

public class PtDetailReMsg {
	private String status;
	private PtDetailInfo data;

	public String getStatus() {
		return status;
	}

	public PtDetailInfo getData() {
		return data;
	}
}
