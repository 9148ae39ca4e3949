/*
 * Reply wrapper with a text status, a title_name string and a list of DisProblemInfo items.
 */
package com.raldenex.bean;

import java.util.List;

public class DisProblemReMsg {
	private String status;
	private String title_name;
	private List<DisProblemInfo> data;

	public String getStatus() {
		return status;
	}

	public String getTitle_name() {
		return title_name;
	}

	public List<DisProblemInfo> getData() {
		return data;
	}
}
