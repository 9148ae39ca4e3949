/*
 * Read-only patient entry combining patient identity, an order with its type and complaint, and a
 * work date with begin and end times.
 */
package com.raldenex.bean;

public class MyPatientInfo {
	private String patientId;
	private String orderId;
	private String patientName;
	private String patientSex;
	private String patientPhoto;
	private String orderType;
	private String complaint;
	/**
	 * workDate, beginTime and endTime are separate strings; combining them into one moment in time
	 * is left to the caller.
	 */
	private String workDate;
	private String beginTime;
	private String endTime;

	public String getPatientId() {
		return patientId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public String getPatientPhoto() {
		return patientPhoto;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getComplaint() {
		return complaint;
	}

	public String getWorkDate() {
		return workDate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
