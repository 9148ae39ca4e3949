/*
 * Read-only patient detail with name, sex, morbidityDay, complaint and detail text, plus a list of
 * PtDetailPicInfo and a list of PrescripInfo.
 */
package com.raldenex.bean;

import java.util.List;

public class PtDetailInfo {
	private String patientName;
	private String patientSex;
	private String morbidityDay;
	private String complaint;
	private String detail;
	private List<PtDetailPicInfo> list;
	/**
	 * Nested two levels deep: each PrescripInfo in turn holds its own DrugInfo list.
	 */
	private List<PrescripInfo> prescriptionList;

	public String getPatientName() {
		return patientName;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public String getMorbidityDay() {
		return morbidityDay;
	}

	public String getComplaint() {
		return complaint;
	}

	public String getDetail() {
		return detail;
	}

	public List<PtDetailPicInfo> getList() {
		return list;
	}

	public List<PrescripInfo> getPrescriptionList() {
		return prescriptionList;
	}
}
