/*
 * Medicine entry whose id is read-only, while its name can be replaced through setName.
 */
package com.raldenex.bean;

public class MedicineInfo {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
