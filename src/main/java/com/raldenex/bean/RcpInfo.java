/*
 * Holds one drug added to a prescription (name, quantity, frequency, amount, usage and drug id,
 * all as strings) and implements Parcelable so it can be passed between Android components.
 */
package com.raldenex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 添加药方药物
 * 
 */
public class RcpInfo implements Parcelable {
	private String mdName;// 药物名字
	private String num;// 药物数量
	private String cgy;// 药物执行频次
	private String use;// 药物用量
	private String dge;// 药物用法
	private String drug_id;

	public String getDrug_id() {
		return drug_id;
	}

	public void setDrug_id(String drug_id) {
		this.drug_id = drug_id;
	}

	public RcpInfo() {

	}

	/**
	 * Reads the six strings in exactly the order writeToParcel writes them; adding or reordering a
	 * field means changing both places, or values land in the wrong fields.
	 */
	public RcpInfo(Parcel source) {
		mdName = source.readString();
		num = source.readString();
		cgy = source.readString();
		use = source.readString();
		dge = source.readString();
		drug_id = source.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mdName);
		dest.writeString(num);
		dest.writeString(cgy);
		dest.writeString(use);
		dest.writeString(dge);
		dest.writeString(drug_id);
	}

	/**
	 * Android uses this static CREATOR to rebuild instances from a parcel; newArray returns an
	 * array of nulls of the given size.
	 */
	public static final Creator<RcpInfo> CREATOR = new Creator<RcpInfo>() {

		@Override
		public RcpInfo createFromParcel(Parcel source) {

			return new RcpInfo(source);
		}

		@Override
		public RcpInfo[] newArray(int size) {

			return new RcpInfo[size];
		}

	};

	public String getMdName() {
		return mdName;
	}

	public void setMdName(String mdName) {
		this.mdName = mdName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getCgy() {
		return cgy;
	}

	public void setCgy(String cgy) {
		this.cgy = cgy;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getDge() {
		return dge;
	}

	public void setDge(String dge) {
		this.dge = dge;
	}

}
