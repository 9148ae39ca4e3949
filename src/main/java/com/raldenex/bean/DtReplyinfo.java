/*
 * Gathers the data for one item awaiting a reply: order, patient, disease, referral and
 * prescription details. Each accessor stores or returns its field directly, so nothing here keeps
 * the related fields in step.
 */
package com.raldenex.bean;

/**
 * 待回复实体
 */
public class DtReplyinfo {
	/**
	 * The prescription id and the prescriptionInfo object are set separately, and setting one does
	 * not update the other, so callers must keep them consistent.
	 */
	private String prescription_id;
	private PrescriptionInfo prescriptionInfo;
	private String detail;// 医生详情
	private String patient_id;
	private String order_id;
	private String disease_id;// 患者的疾病ID
	private String disease_name;// 疾病名称
	/**
	 * Both the standard and the custom disease name are kept; this class does not choose between
	 * them, and that choice is left to whoever reads the bean.
	 */
	private String custom_disease_name;// 自定义疾病名称
	/**
	 * Stored as a string flag, while course_id below holds the id of the referral suggestion.
	 */
	private String is_referral;// 是否有转诊建议
	private String course_id;// 转诊建议ID

	public String getDisease_name() {
		return disease_name;
	}

	public void setDisease_name(String disease_name) {
		this.disease_name = disease_name;
	}

	public String getCustom_disease_name() {
		return custom_disease_name;
	}

	public void setCustom_disease_name(String custom_disease_name) {
		this.custom_disease_name = custom_disease_name;
	}

	public String getIs_referral() {
		return is_referral;
	}

	public void setIs_referral(String is_referral) {
		this.is_referral = is_referral;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public PrescriptionInfo getPrescriptionInfo() {
		return prescriptionInfo;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public void setPrescriptionInfo(PrescriptionInfo prescriptionInfo) {
		this.prescriptionInfo = prescriptionInfo;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getDisease_id() {
		return disease_id;
	}

	public void setDisease_id(String disease_id) {
		this.disease_id = disease_id;
	}

	public String getPrescription_id() {
		return prescription_id;
	}

	public void setPrescription_id(String prescription_id) {
		this.prescription_id = prescription_id;
	}

}
