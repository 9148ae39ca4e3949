/*
 * Reply wrapper with a text status and a list of MyProInfo items, each holding question, creation
 * time and content strings.
 */
package com.raldenex.bean;

import java.util.List;

public class MyProReMsg {
	private String status;
	private List<MyProInfo> data;

	public String getStatus() {
		return status;
	}

	public List<MyProInfo> getData() {
		return data;
	}

	public static class MyProInfo {
		private String question;
		private String createTime;
		private String content;

		public String getQuestion() {
			return question;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getContent() {
			return content;
		}
	}
}
