/*
 * Reply wrapper with a text status and a list of Hospital_info entries.
 */
package com.raldenex.bean;

import java.util.List;

public class HospitalReturnMsg {
	private String status;
	private List<Hospital_info> data;

	public String getStatus() {
		return status;
	}

	public List<Hospital_info> getData() {
		return data;
	}
}
