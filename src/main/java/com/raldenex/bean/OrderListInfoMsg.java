/*
 * Reply wrapper with a text status and a list of nested OrderListInfo entries.
 */
package com.raldenex.bean;

import java.util.List;

public class OrderListInfoMsg {
	private String status;
	private List<OrderListInfo> data;

	public String getStatus() {
		return status;
	}

	public List<OrderListInfo> getData() {
		return data;
	}

	/**
	 * Each entry pairs patient sex, name and age with a work date and begin and end times, all
	 * read-only strings.
	 */
	public static class OrderListInfo {
		private String patientSex;
		private String patientName;
		/**
		 * patientAge is a string; parse it before any arithmetic.
		 */
		private String patientAge;
		private String workDate;
		private String beginTime;
		private String endTime;

		public String getPatientSex() {
			return patientSex;
		}

		public String getPatientName() {
			return patientName;
		}

		public String getPatientAge() {
			return patientAge;
		}

		public String getWorkDate() {
			return workDate;
		}

		public String getBeginTime() {
			return beginTime;
		}

		public String getEndTime() {
			return endTime;
		}
	}
}
