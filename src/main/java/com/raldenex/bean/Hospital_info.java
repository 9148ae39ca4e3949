/*
 * Mutable hospital record with id, name, address, zip, photoId, introduction and switchboard, each
 * a string with a plain getter and setter.
 */
package com.raldenex.bean;

public class Hospital_info {
	private String id;
	private String name;
	private String address;
	/**
	 * zip is a string, so leading zeros are kept; an int type would drop them.
	 */
	private String zip;
	private String photoId;
	private String introduction;
	/**
	 * switchboard is a plain string with no format check.
	 */
	private String switchboard;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getSwitchboard() {
		return switchboard;
	}

	public void setSwitchboard(String switchboard) {
		this.switchboard = switchboard;
	}
}
