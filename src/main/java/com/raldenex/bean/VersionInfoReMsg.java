/*
 * Mutable reply with a numeric int status and one VersionInfo held under keylist rather than data.
 */
package com.raldenex.bean;

public class VersionInfoReMsg {
	private int status;
	private VersionInfo keylist;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public VersionInfo getKeylist() {
		return keylist;
	}

	public void setKeylist(VersionInfo keylist) {
		this.keylist = keylist;
	}
}
