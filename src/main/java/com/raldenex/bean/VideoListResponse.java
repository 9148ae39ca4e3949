/*
 * Reply with a numeric int status and a patientQueue list of nested PatientQueue entries, each
 * describing one patient in the queue.
 */
package com.raldenex.bean;

import java.util.List;

public class VideoListResponse {
	private int status;
	private List<PatientQueue> patientQueue;

	public int getStatus() {
		return status;
	}

	public List<PatientQueue> getPatientQueue() {
		return patientQueue;
	}

	public static class PatientQueue {
		private String id;
		private String voip_account;
		private String order_id;
		private String patient_id;
		private String photo_path;
		private String name;
		/**
		 * sex is an int here, while other classes keep sex as a string, so 0 may be a real code or
		 * may mean it was never set.
		 */
		private int sex;
		private String complaint;
		/**
		 * begin_time and end_time are plain strings with no parsing.
		 */
		private String begin_time;
		private String end_time;

		public String getId() {
			return id;
		}

		public String getVoip_account() {
			return voip_account;
		}

		public String getOrder_id() {
			return order_id;
		}

		public String getPatient_id() {
			return patient_id;
		}

		public String getPhoto_path() {
			return photo_path;
		}

		public String getName() {
			return name;
		}

		public int getSex() {
			return sex;
		}

		public String getComplaint() {
			return complaint;
		}

		public String getBegin_time() {
			return begin_time;
		}

		public String getEnd_time() {
			return end_time;
		}
	}
}
