/*
 * Mutable disease entry with id, name, description, icon and categoryId, all strings and all null
 * until set.
 */
package com.raldenex.bean;

public class DeseaseInfo {
	private String id;
	private String name;
	private String description;
	private String icon;
	/**
	 * Links the entry to a category by id only; nothing here checks that the id exists.
	 */
	private String categoryId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
}
