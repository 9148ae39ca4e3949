/*
 * Reply wrapper whose NewsInfo list sits under keylist rather than data.
 */
package com.raldenex.bean;

import java.util.List;

public class NewsReMsg {
	private String status;
	private List<NewsInfo> keylist;

	public String getStatus() {
		return status;
	}

	public List<NewsInfo> getKeylist() {
		return keylist;
	}
}
