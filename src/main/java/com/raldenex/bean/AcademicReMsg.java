/*
 * Reply wrapper pairing a text status with a list of AcademicInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class AcademicReMsg {
	private String status;
	private List<AcademicInfo> data;

	public String getStatus() {
		return status;
	}

	public List<AcademicInfo> getData() {
		return data;
	}
}
