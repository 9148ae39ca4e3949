/*
 * Mutable office entry with id, officeNo, officeName, parentId and orderNum, each a string with a
 * getter and setter.
 */
package com.raldenex.bean;

public class OfficeInfo {
	private String id;
	private String officeNo;
	private String officeName;
	/**
	 * parentId and orderNum are strings, so sorting by orderNum is lexical unless it is parsed:
	 * "10" sorts before "9".
	 */
	private String parentId;
	private String orderNum;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
}
