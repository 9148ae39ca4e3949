// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): one camera of the device.
package com.yuntongxun.ecsdk;

public class CameraInfo {
	public int index;
	public CameraCapability[] caps;
}
