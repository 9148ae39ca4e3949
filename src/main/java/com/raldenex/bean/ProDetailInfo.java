/*
 * Bundles the details shown for one consultation request: patient identity and photo, order code
 * and time, the doctor's name, sex, title, photo and hospital, and the complaint, disease, drug
 * and detail text. Every field is a string that its setter stores and its getter returns
 * unchanged, so this class enforces no format or range.
 */
package com.raldenex.bean;

/**
 * 问诊请求详情实体
 * 
 */
public class ProDetailInfo {
	private String patient_name;
	private String patient_alias;
	/**
	 * DisProblemInfo holds patient sex as an int, but this bean keeps it as a string, so the value
	 * cannot be copied between the two without converting it.
	 */
	private String patient_sex;// 什么性别：比如男和女
	/**
	 * Age is text, so nothing here validates it or computes with it.
	 */
	private String patient_age;
	private String code;// 编号
	private String name;// 病人，给疾病取得名字，，容易看，，大家知道这个东西就是药材
	private String order_time;// 订单时间
	private String patient_photo;// 病人的照片
	private String doc_photo;// 医生照片地址
	private String doc_name;// 医生名字
	/**
	 * Doctor sex uses the 1/2 codes from its comment, but as the strings "1" and "2", so
	 * comparisons must use string equality.
	 */
	private String doc_sex;// 医生性别 1 男 2女
	private String job_title;// 主任，副主任等名字
	private String hospital_name;// 你的医院
	private String disease_name;// 疾病介绍
	/**
	 * Drug names come as one string even though the comment speaks of a list, so any splitting is
	 * done by the reader.
	 */
	private String drug_name;// 介绍的药品列表
	private String detail;// 详情
	private String complaint;// 简要问题

	public String getPatient_name() {
		return patient_name;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public String getPatient_alias() {
		return patient_alias;
	}

	public void setPatient_alias(String patient_alias) {
		this.patient_alias = patient_alias;
	}

	public String getPatient_sex() {
		return patient_sex;
	}

	public void setPatient_sex(String patient_sex) {
		this.patient_sex = patient_sex;
	}

	public String getPatient_age() {
		return patient_age;
	}

	public void setPatient_age(String patient_age) {
		this.patient_age = patient_age;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getPatient_photo() {
		return patient_photo;
	}

	public void setPatient_photo(String patient_photo) {
		this.patient_photo = patient_photo;
	}

	public String getDoc_photo() {
		return doc_photo;
	}

	public void setDoc_photo(String doc_photo) {
		this.doc_photo = doc_photo;
	}

	public String getDoc_name() {
		return doc_name;
	}

	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}

	public String getDoc_sex() {
		return doc_sex;
	}

	public void setDoc_sex(String doc_sex) {
		this.doc_sex = doc_sex;
	}

	public String getJob_title() {
		return job_title;
	}

	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getDisease_name() {
		return disease_name;
	}

	public void setDisease_name(String disease_name) {
		this.disease_name = disease_name;
	}

	public String getDrug_name() {
		return drug_name;
	}

	public void setDrug_name(String drug_name) {
		this.drug_name = drug_name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getComplaint() {
		return complaint;
	}

	public void setComplaint(String complaint) {
		this.complaint = complaint;
	}

}
