// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): one preview size a camera offers.
package com.yuntongxun.ecsdk;

public class CameraCapability {
	public int index, width, height;
}
