/*
 * Reply wrapper with a text status and an ArrayList, not a List, of DeseaseInfo.
 */
package com.raldenex.bean;

import java.util.ArrayList;

public class DeseaByNameReturnMsg {
	private String status;
	private ArrayList<DeseaseInfo> data;

	public String getStatus() {
		return status;
	}

	public ArrayList<DeseaseInfo> getData() {
		return data;
	}
}
