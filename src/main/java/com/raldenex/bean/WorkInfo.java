/*
 * Mutable work item with id, item_cd, item_name and classify_cd, each a string with a plain getter
 * and setter.
 */
package com.raldenex.bean;

public class WorkInfo {
	private String id;
	/**
	 * item_cd and item_name are stored independently; changing one leaves the other as it was.
	 */
	private String item_cd;
	private String item_name;
	private String classify_cd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItem_cd() {
		return item_cd;
	}

	public void setItem_cd(String item_cd) {
		this.item_cd = item_cd;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getClassify_cd() {
		return classify_cd;
	}

	public void setClassify_cd(String classify_cd) {
		this.classify_cd = classify_cd;
	}
}
