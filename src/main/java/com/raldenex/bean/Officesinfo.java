/*
 * Mutable office entry with id, officeNo and officeName; it has no parentId or orderNum, so it is
 * not interchangeable with OfficeInfo.
 */
package com.raldenex.bean;

public class Officesinfo {
	private String id;
	private String officeNo;
	private String officeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOfficeNo() {
		return officeNo;
	}

	public void setOfficeNo(String officeNo) {
		this.officeNo = officeNo;
	}

	public String getOfficeName() {
		return officeName;
	}

	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}
}
