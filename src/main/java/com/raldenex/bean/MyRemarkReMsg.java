/*
 * Reply wrapper with a text status and a list of MyRemarkInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class MyRemarkReMsg {
	private String status;
	private List<MyRemarkInfo> data;

	public String getStatus() {
		return status;
	}

	public List<MyRemarkInfo> getData() {
		return data;
	}
}
