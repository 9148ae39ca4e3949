/*
 * Reply wrapper with a text status and, under keylist, a two-level tree: each SysProOneInfo has
 * content and a list of SysProTwoInfo.
 */
package com.raldenex.bean;

import java.util.List;

public class SysProReMsg {
	private String status;
	private List<SysProOneInfo> keylist;

	public String getStatus() {
		return status;
	}

	public List<SysProOneInfo> getKeylist() {
		return keylist;
	}

	public static class SysProOneInfo {
		private String content;
		private List<SysProTwoInfo> data;

		public String getContent() {
			return content;
		}

		public List<SysProTwoInfo> getData() {
			return data;
		}
	}

	/**
	 * Leaf entry of that tree with id, operate, content and dataDetail strings; its content is
	 * separate from the parent's content.
	 */
	public static class SysProTwoInfo {
		private String id;
		private String operate;
		private String content;
		private String dataDetail;

		public String getId() {
			return id;
		}

		public String getOperate() {
			return operate;
		}

		public String getContent() {
			return content;
		}

		public String getDataDetail() {
			return dataDetail;
		}
	}
}
