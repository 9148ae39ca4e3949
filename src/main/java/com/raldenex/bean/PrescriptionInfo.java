/*
 * Write-only record of doctor_id, patient_id and a PrescByDrugs list; it has setters but no
 * getters, so only reflection reads it.
 */
package com.raldenex.bean;

import java.util.List;

public class PrescriptionInfo {
	private String doctor_id;
	private String patient_id;
	private List<PrescByDrugs> prescByDrugs;

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public void setPrescByDrugs(List<PrescByDrugs> prescByDrugs) {
		this.prescByDrugs = prescByDrugs;
	}
}
