/*
 * Read-only time slot with begin and end times as strings and two int counts, which read as 0 when
 * never set.
 */
package com.raldenex.bean;

public class DayWeekTimesInfo {
	private String beginTime;
	private String endTime;
	private int appointednum;
	private int appointmentNum;

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getAppointednum() {
		return appointednum;
	}

	public int getAppointmentNum() {
		return appointmentNum;
	}
}
