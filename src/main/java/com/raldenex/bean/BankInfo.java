/*
 * Read-only bank entry with an id, a full bank name and a short name, all strings.
 */
package com.raldenex.bean;

public class BankInfo {
	private String id;
	private String bank_name;
	private String short_name;

	public String getId() {
		return id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getShort_name() {
		return short_name;
	}
}
