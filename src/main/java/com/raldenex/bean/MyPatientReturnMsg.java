/*
 * Reply wrapper with a text status and a list of MyPatientInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class MyPatientReturnMsg {
	private String status;
	private List<MyPatientInfo> data;

	public String getStatus() {
		return status;
	}

	public List<MyPatientInfo> getData() {
		return data;
	}
}
