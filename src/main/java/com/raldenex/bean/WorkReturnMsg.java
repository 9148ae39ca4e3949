/*
 * Reply wrapper with a text status and a list of WorkInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class WorkReturnMsg {
	private String status;
	private List<WorkInfo> data;

	public String getStatus() {
		return status;
	}

	public List<WorkInfo> getData() {
		return data;
	}
}
