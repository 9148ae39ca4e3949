/*
 * Read-only drug entry with a drug name and usaged text.
 */
package com.raldenex.bean;

public class DrugInfo {
	private String drugName;
	private String usaged;

	public String getDrugName() {
		return drugName;
	}

	public String getUsaged() {
		return usaged;
	}
}
