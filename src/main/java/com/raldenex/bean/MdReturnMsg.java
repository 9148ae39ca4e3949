/*
 * Reply wrapper with a text status and a list of MedicineInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class MdReturnMsg {
	private String status;
	private List<MedicineInfo> data;

	public String getStatus() {
		return status;
	}

	public List<MedicineInfo> getData() {
		return data;
	}
}
