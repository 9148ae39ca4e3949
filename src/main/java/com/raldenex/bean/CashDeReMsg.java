/*
 * Reply wrapper with a text status and a list of CashItem trade records.
 */
package com.raldenex.bean;

import java.util.List;

public class CashDeReMsg {
	private String status;
	private List<CashItem> data;

	public String getStatus() {
		return status;
	}

	public List<CashItem> getData() {
		return data;
	}

	/**
	 * Each item keeps trade date, time and content as separate strings, with no parsing or
	 * validation.
	 */
	public static class CashItem {
		private String tradeDate;
		private String tradeTime;
		private String tradeContent;

		public String getTradeDate() {
			return tradeDate;
		}

		public String getTradeTime() {
			return tradeTime;
		}

		public String getTradeContent() {
			return tradeContent;
		}
	}
}
