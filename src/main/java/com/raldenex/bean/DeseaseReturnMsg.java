/*
 * Reply wrapper: a text status plus a list of DeseaseClassify groups, each holding DeseaseInfo
 * entries.
 */
package com.raldenex.bean;

import java.util.List;

public class DeseaseReturnMsg {
	private String status;
	private List<DeseaseClassify> data;

	public String getStatus() {
		return status;
	}

	public List<DeseaseClassify> getData() {
		return data;
	}
}
