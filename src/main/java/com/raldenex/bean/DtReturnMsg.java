/*
 * Simple reply with a text status and a message string.
 */
package com.raldenex.bean;

public class DtReturnMsg {
	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
