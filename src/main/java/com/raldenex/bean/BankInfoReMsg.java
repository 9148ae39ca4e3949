/*
 * Reply wrapper with a numeric int status and a list of BankInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class BankInfoReMsg {
	private int status;
	private List<BankInfo> data;

	public int getStatus() {
		return status;
	}

	public List<BankInfo> getData() {
		return data;
	}
}
