/*
 * Holds a wallet summary as strings passed through plain accessors: status, total, withdrawable
 * amount, amount under approval, income, and a flag for whether a currency exists.
 */
package com.raldenex.bean;

/**
 * 我的钱包
 * 
 */
public class MyWalletInfo {
	private String walletStatus;// 钱包状态
	/**
	 * Amounts are strings, so no arithmetic or rounding happens here; callers must parse them
	 * before comparing or adding them, and a null means the value was never set.
	 */
	private String totleMoney;// 总收入
	private String twMoney;// 可提金额
	private String spMoney;// 审批中的金额
	private String incomeTotleMoney;// 收入金额
	private String currency;// 货币是否存在

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getWalletStatus() {
		return walletStatus;
	}

	public void setWalletStatus(String walletStatus) {
		this.walletStatus = walletStatus;
	}

	public String getTotleMoney() {
		return totleMoney;
	}

	public void setTotleMoney(String totleMoney) {
		this.totleMoney = totleMoney;
	}

	public String getTwMoney() {
		return twMoney;
	}

	public void setTwMoney(String twMoney) {
		this.twMoney = twMoney;
	}

	public String getSpMoney() {
		return spMoney;
	}

	public void setSpMoney(String spMoney) {
		this.spMoney = spMoney;
	}

	public String getIncomeTotleMoney() {
		return incomeTotleMoney;
	}

	public void setIncomeTotleMoney(String incomeTotleMoney) {
		this.incomeTotleMoney = incomeTotleMoney;
	}

}
