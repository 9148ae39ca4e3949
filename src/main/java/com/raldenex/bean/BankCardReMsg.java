/*
 * Reply wrapper with a numeric int status and a list of BankcardPerInfo bank cards.
 */
package com.raldenex.bean;

import java.util.List;

public class BankCardReMsg {
	private int status;
	private List<BankcardPerInfo> data;

	public int getStatus() {
		return status;
	}

	public List<BankcardPerInfo> getData() {
		return data;
	}

	public static class BankcardPerInfo {
		private String id;
		private String bank_name;
		private String card_no;
		private String holder_name;
		private String identity_no;
		/**
		 * Unlike every other card field, this is a primitive int, so if it is never set it reads
		 * as 0 rather than null.
		 */
		private int max_quota;

		public String getId() {
			return id;
		}

		public String getBank_name() {
			return bank_name;
		}

		public String getCard_no() {
			return card_no;
		}

		public String getHolder_name() {
			return holder_name;
		}

		public String getIdentity_no() {
			return identity_no;
		}

		public int getMax_quota() {
			return max_quota;
		}
	}
}
