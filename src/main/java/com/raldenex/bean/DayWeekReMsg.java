/*
 * Reply wrapper with a text status and a list of DayWeekIdInfo dates.
 */
package com.raldenex.bean;

import java.util.List;

public class DayWeekReMsg {
	private String status;
	private List<DayWeekIdInfo> data;

	public String getStatus() {
		return status;
	}

	public List<DayWeekIdInfo> getData() {
		return data;
	}
}
