/*
 * Version record with version and fileUrl behind accessors, and renovate as a public int that
 * reads 0 if never set.
 */
package com.raldenex.bean;

public class VersionInfo {
	public int renovate;
	private String version;
	private String fileUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
