/*
 * Reply wrapper with a text status and one ConclusionInfo holding a complaint, a time, detail
 * text, disease names, DrugInfo prescriptions and URLs.
 */
package com.raldenex.bean;

import java.util.List;

public class ConclusionReMsg {
	private String status;
	private ConclusionInfo detail;

	public String getStatus() {
		return status;
	}

	public ConclusionInfo getDetail() {
		return detail;
	}

	public static class ConclusionInfo {
		private String complaint;
		private String createTime;
		/**
		 * This is not the outer detail field: here detail is plain text, while
		 * ConclusionReMsg.detail is this whole object.
		 */
		private String detail;
		private List<String> diseaseNames;
		private List<DrugInfo> prescription;
		private List<String> urls;

		public String getComplaint() {
			return complaint;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getDetail() {
			return detail;
		}

		public List<String> getDiseaseNames() {
			return diseaseNames;
		}

		public List<DrugInfo> getPrescription() {
			return prescription;
		}

		public List<String> getUrls() {
			return urls;
		}
	}
}
