/*
 * Read-only patient name, sex and age; age is a string, so parse it before any arithmetic.
 */
package com.raldenex.bean;

public class AppointedPeopleInfo {
	private String patientName;
	private String patientSex;
	private String patientAge;

	public String getPatientName() {
		return patientName;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public String getPatientAge() {
		return patientAge;
	}
}
