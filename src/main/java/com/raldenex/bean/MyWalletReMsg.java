/*
 * Reply wrapper with a text status and a list of MyWalletInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class MyWalletReMsg {
	private String status;
	private List<MyWalletInfo> data;

	public String getStatus() {
		return status;
	}

	public List<MyWalletInfo> getData() {
		return data;
	}
}
