/*
 * Describes one drug line of a day-by-day medical order: name, id, amount, usage and dosage, each
 * kept as a string.
 */
package com.raldenex.bean;

/**
 * 医嘱(逐日)
 */
public class PrescByDrugs {
	private String drug_name;// 药名
	private String drug_id;// 药品Id
	/**
	 * Amount is text, so parsing and unit handling fall to the caller.
	 */
	private String amount;// 数量
	private String usaged;// 用法
	private String dosage;// 用量

	public String getDrug_name() {
		return drug_name;
	}

	public void setDrug_name(String drug_name) {
		this.drug_name = drug_name;
	}

	public String getDrug_id() {
		return drug_id;
	}

	public void setDrug_id(String drug_id) {
		this.drug_id = drug_id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUsaged() {
		return usaged;
	}

	public void setUsaged(String usaged) {
		this.usaged = usaged;
	}

	public String getDosage() {
		return dosage;
	}

	public void setDosage(String dosage) {
		this.dosage = dosage;
	}

}
