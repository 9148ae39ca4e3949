/*
 * Read-only slot record with its own id, a dayWorkId, begin and end times, a status, and a list of
 * AppointedPeopleInfo, which stays null if never filled.
 */
package com.raldenex.bean;

import java.util.List;

public class OrderedPtInfo {
	private String id;
	private String dayWorkId;
	private String beginTime;
	private String endTime;
	private String status;
	private List<AppointedPeopleInfo> appointedPeople;

	public String getId() {
		return id;
	}

	public String getDayWorkId() {
		return dayWorkId;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStatus() {
		return status;
	}

	public List<AppointedPeopleInfo> getAppointedPeople() {
		return appointedPeople;
	}
}
