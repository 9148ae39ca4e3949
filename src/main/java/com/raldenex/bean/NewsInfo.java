/*
 * Read-only news item with icon, title, description, creation time and article URL, all strings
 * that stay null until filled.
 */
package com.raldenex.bean;

public class NewsInfo {
	private String icon;
	private String title;
	private String description;
	private String createTime;
	private String articleUrl;

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getArticleUrl() {
		return articleUrl;
	}
}
