package com.raldenex.bean;

public class LoginReMsg {
	/**
	 * status is kept as a string, so compare it against string values, not numbers.
	 */
	private String status;
	private String msg;
	private String uid;
	private String isAuth;
	private String devicetoken;
	/**
	 * subAccount is null unless set. toString then prints "subAccount=null".
	 */
	private YTXAccontInfo subAccount;
	/**
	 * An int defaults to 0 when never set, so only an explicit 1 leads to re-enabling push after
	 * login.
	 */
	private int is_jpush;//1表示登录前是极光关闭状态，需要登录成功后再打开

	/**
	 * @return the is_jpush
	 */
	public int getIs_jpush() {
		return is_jpush;
	}

	/**
	 * @param is_jpush the is_jpush to set
	 */
	public void setIs_jpush(int is_jpush) {
		this.is_jpush = is_jpush;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(String isAuth) {
		this.isAuth = isAuth;
	}

	public String getDevicetoken() {
		return devicetoken;
	}

	public void setDevicetoken(String devicetoken) {
		this.devicetoken = devicetoken;
	}

	/**
	 * @return the subAccount
	 */
	public YTXAccontInfo getSubAccount() {
		return subAccount;
	}

	/**
	 * @param subAccount
	 *            the subAccount to set
	 */
	public void setSubAccount(YTXAccontInfo subAccount) {
		this.subAccount = subAccount;
	}

	@Override
	public String toString() {
		// is_jpush is left out of this string. subAccount's own toString is included, so the
		// result carries the VoIP password and tokens.
		return "status=" + status + ", msg=" + msg + ", uid=" + uid
				+ ", isAuth=" + isAuth + ", devicetoken=" + devicetoken
				+ ", subAccount=" + subAccount;
	}

	/**
	 * VoIP sub-account details that come with the login result. Every field is a plain string with
	 * no validation.
	 */
	public static class YTXAccontInfo {
		private String app_id;
		private String app_token;
		private String voip_account;
		private String voip_password;
		private String sub_token;
		private String sub_account;

		/**
		 * @return the app_id
		 */
		public String getApp_id() {
			return app_id;
		}

		/**
		 * @param app_id
		 *            the app_id to set
		 */
		public void setApp_id(String app_id) {
			this.app_id = app_id;
		}

		/**
		 * @return the app_token
		 */
		public String getApp_token() {
			return app_token;
		}

		/**
		 * @param app_token
		 *            the app_token to set
		 */
		public void setApp_token(String app_token) {
			this.app_token = app_token;
		}

		/**
		 * @return the voip_account
		 */
		public String getVoip_account() {
			return voip_account;
		}

		/**
		 * @param voip_account
		 *            the voip_account to set
		 */
		public void setVoip_account(String voip_account) {
			this.voip_account = voip_account;
		}

		/**
		 * @return the voip_password
		 */
		public String getVoip_password() {
			return voip_password;
		}

		/**
		 * @param voip_password
		 *            the voip_password to set
		 */
		public void setVoip_password(String voip_password) {
			this.voip_password = voip_password;
		}

		/**
		 * @return the sub_token
		 */
		public String getSub_token() {
			return sub_token;
		}

		/**
		 * @param sub_token
		 *            the sub_token to set
		 */
		public void setSub_token(String sub_token) {
			this.sub_token = sub_token;
		}

		/**
		 * @return the sub_account
		 */
		public String getSub_account() {
			return sub_account;
		}

		/**
		 * @param sub_account
		 *            the sub_account to set
		 */
		public void setSub_account(String sub_account) {
			this.sub_account = sub_account;
		}

		@Override
		public String toString() {
			// Prints every field, including voip_password, app_token and sub_token, as plain text.
			return "app_id=" + app_id + ", app_token=" + app_token
					+ ", voip_account=" + voip_account + ", voip_password="
					+ voip_password + ", sub_token=" + sub_token
					+ ", sub_account=" + sub_account;
		}
	}

}
