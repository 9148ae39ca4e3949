/*
 * Reply wrapper with a text status and a list of OrderedPtInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class OrderedPtReMsg {
	private String status;
	private List<OrderedPtInfo> data;

	public String getStatus() {
		return status;
	}

	public List<OrderedPtInfo> getData() {
		return data;
	}
}
