// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): an error report; 200 means success.
package com.yuntongxun.ecsdk;

public class ECError {
	public int errorCode;

	public ECError(int errorCode) {
		this.errorCode = errorCode;
	}
}
