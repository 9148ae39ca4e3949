/*
 * Reply wrapper with a text status and a list of DoctorScheInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class DoctorScheReMsg {
	private String status;
	private List<DoctorScheInfo> data;

	public String getStatus() {
		return status;
	}

	public List<DoctorScheInfo> getData() {
		return data;
	}
}
