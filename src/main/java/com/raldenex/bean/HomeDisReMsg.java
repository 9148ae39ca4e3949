/*
 * Reply wrapper with a text status and a list of nested HomeDisInfo items.
 */
package com.raldenex.bean;

import java.util.List;

public class HomeDisReMsg {
	private String status;
	private List<HomeDisInfo> data;

	public String getStatus() {
		return status;
	}

	public List<HomeDisInfo> getData() {
		return data;
	}

	public static class HomeDisInfo {
		private String id;
		private String name;
		private String icon;
		/**
		 * num is a string, not a number, so parse it before comparing or summing.
		 */
		private String num;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public String getNum() {
			return num;
		}
	}
}
