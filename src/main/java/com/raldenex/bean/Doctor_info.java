/*
 * Write-only doctor record: six string fields, each with a setter and no getter, so nothing but
 * reflection can read them back.
 */
package com.raldenex.bean;

public class Doctor_info {
	private String uid;
	private String name;
	private String sex;
	private String hospital_id;
	/**
	 * office_ids holds a single string rather than a list of ids.
	 */
	private String office_ids;
	private String beginwork;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public void setOffice_ids(String office_ids) {
		this.office_ids = office_ids;
	}

	public void setBeginwork(String beginwork) {
		this.beginwork = beginwork;
	}
}
