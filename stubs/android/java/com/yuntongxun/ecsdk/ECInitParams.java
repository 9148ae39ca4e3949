// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): the login parameters.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ECInitParams {
	public enum LoginAuthType { NORMAL_AUTH }

	public enum LoginMode { FORCE_LOGIN }

	private final Map<String, Object> initParams = new HashMap<>();
	String userid;
	OnChatReceiveListener chatListener;
	ECDevice.OnECDeviceConnectListener connectListener;

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public Map<String, Object> getInitParams() {
		return initParams;
	}

	public void reset() {
		initParams.clear();
		userid = null;
		chatListener = null;
		connectListener = null;
	}

	public void setUserid(String userid) {
		this.userid = userid;
		initParams.put("userid", userid);
	}

	public void setPwd(String pwd) {
		initParams.put("pwd", pwd);
	}

	public void setAppKey(String appKey) {
		initParams.put("appKey", appKey);
	}

	public void setToken(String token) {
		initParams.put("token", token);
	}

	public void setAuthType(LoginAuthType type) {
		initParams.put("authType", type);
	}

	public void setMode(LoginMode mode) {
		initParams.put("mode", mode);
	}

	public boolean validate() {
		for (String k : new String[] {"userid", "appKey", "token"})
			if (TextUtils.isEmpty((String) initParams.get(k))) return false;
		return initParams.get("authType") != null && initParams.get("mode") != null;
	}

	public void setOnChatReceiveListener(OnChatReceiveListener l) {
		chatListener = l;
	}

	public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener l) {
		connectListener = l;
	}
}
