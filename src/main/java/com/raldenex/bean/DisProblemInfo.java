/*
 * Holds one ordered consultation question that the doctor has not yet answered, as a plain bag of
 * fields: each getter returns its field and each setter stores the value as given, with no checks
 * or conversion. The class keeps no rules between fields, so their consistency is up to whoever
 * fills the bean.
 */
package com.raldenex.bean;

/**
 * 医生未作回复提问实体类
 * 
 *
 */
public class DisProblemInfo {
	private String orderId;// 订单id
	private String name;// 姓名
	/**
	 * Sex is an int here, so an unset bean reads 0; this class does no mapping from numbers to
	 * sexes.
	 */
	private int patient_sex;// 性别
	private String complaint;// 主诉
	private String disease_name;// 疾病名称
	private String drug_name;// 要求的药物
	private String doc_name;// 医生姓名
	private String job_title;// 医生服务标签
	private String order_time;// 下单时间
	/**
	 * Both scores are ints that default to 0 before a setter runs, so a 0 cannot be told apart
	 * from no score.
	 */
	private int service_level;// 服务态度打分
	private int technical_level;// 专业水平打分

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPatient_sex() {
		return patient_sex;
	}

	public void setPatient_sex(int patient_sex) {
		this.patient_sex = patient_sex;
	}

	public String getComplaint() {
		return complaint;
	}

	public void setComplaint(String complaint) {
		this.complaint = complaint;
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

	public String getDoc_name() {
		return doc_name;
	}

	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}

	public String getJob_title() {
		return job_title;
	}

	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public int getService_level() {
		return service_level;
	}

	public void setService_level(int service_level) {
		this.service_level = service_level;
	}

	public int getTechnical_level() {
		return technical_level;
	}

	public void setTechnical_level(int technical_level) {
		this.technical_level = technical_level;
	}

}
