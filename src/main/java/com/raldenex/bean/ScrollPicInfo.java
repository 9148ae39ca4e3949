/*
 * Read-only holder of a single img_path string, null until filled.
 */
package com.raldenex.bean;

public class ScrollPicInfo {
	private String img_path;

	public String getImg_path() {
		return img_path;
	}
}
