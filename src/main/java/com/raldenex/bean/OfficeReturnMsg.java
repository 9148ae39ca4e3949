/*
 * Reply wrapper with a text status and a list of OfficeInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class OfficeReturnMsg {
	private String status;
	private List<OfficeInfo> data;

	public String getStatus() {
		return status;
	}

	public List<OfficeInfo> getData() {
		return data;
	}
}
