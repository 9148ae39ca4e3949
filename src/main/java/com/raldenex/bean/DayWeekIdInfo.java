/*
 * One work date with its own status and the list of DayWeekTimesInfo time slots on that date.
 */
package com.raldenex.bean;

import java.util.List;

public class DayWeekIdInfo {
	private String status;
	private String workDate;
	private List<DayWeekTimesInfo> times;

	public String getStatus() {
		return status;
	}

	public String getWorkDate() {
		return workDate;
	}

	public List<DayWeekTimesInfo> getTimes() {
		return times;
	}
}
