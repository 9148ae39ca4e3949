/*
 * Describes one doctor's schedule entry for a day as string fields: whether it is full or free,
 * whether the current user has already booked it, and whether it needs video.
 */
package com.raldenex.bean;

/**
 * 某天是否有排班
 * 
 */
public class DoctorScheInfo {
	private String id;// 排班id
	private String workDate;// 上班时间
	private String doctorId;// 医生id
	private String isFull;// 是否已满
	/**
	 * Flags are kept as strings, so a check must compare against the text "0" or "1", not against
	 * numbers.
	 */
	private String isFree;// 是否是空闲的 0忙 １空闲
	private String hasYuyue; //判断自己是否有预约过
	private String needVideo;
	
	public String getHasYuyue() {
		return hasYuyue;
	}

	public void setHasYuyue(String hasYuyue) {
		this.hasYuyue = hasYuyue;
	}
	
	public String getNeedVideo() {
		return needVideo;
	}

	public void setNeedVideo(String needVideo) {
		this.needVideo = needVideo;
	}

	public String getId() {
		return id;
	}
	public String getIsFull() {
		return isFull;
	}
	public void setIsFull(String isFull) {
		this.isFull = isFull;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWorkDate() {
		return workDate;
	}
	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}
	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public String getIsFree() {
		return isFree;
	}
	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

}
