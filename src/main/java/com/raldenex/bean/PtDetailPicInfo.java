/*
 * Read-only picture entry with a file URL and its creation time.
 */
package com.raldenex.bean;

public class PtDetailPicInfo {
	private String fileUrl;
	private String fileCreateTime;

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFileCreateTime() {
		return fileCreateTime;
	}
}
