/*
 * Reply wrapper with a text status and a list of ScrollPicInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class ScrollPicReMsg {
	private String status;
	private List<ScrollPicInfo> data;

	public String getStatus() {
		return status;
	}

	public List<ScrollPicInfo> getData() {
		return data;
	}
}
