/*
 * Reply wrapper holding a text status and a list of nested AdviseInfo items, each a single content
 * string.
 */
package com.raldenex.bean;

import java.util.List;

public class AdviseReMsg {
	private String status;
	private List<AdviseInfo> data;

	public String getStatus() {
		return status;
	}

	public List<AdviseInfo> getData() {
		return data;
	}

	public static class AdviseInfo {
		private String content;

		public String getContent() {
			return content;
		}
	}
}
