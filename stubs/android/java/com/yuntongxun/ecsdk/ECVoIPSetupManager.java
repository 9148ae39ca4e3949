// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): video views and camera choice, cameras read from the device.
package com.yuntongxun.ecsdk;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.util.List;

public class ECVoIPSetupManager {
	public enum Rotate { ROTATE_AUTO }

	private SurfaceView remoteView, localView;
	private int camera = -1, capability, fps;

	public void setVideoView(SurfaceView remote, SurfaceView local) {
		remoteView = remote;
		localView = local;
	}

	public CameraInfo[] getCameraInfos() {
		CameraInfo[] infos = new CameraInfo[Camera.getNumberOfCameras()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = new CameraInfo();
			infos[i].index = i;
			List<Camera.Size> sizes = null;
			try {
				Camera c = Camera.open(i);
				sizes = c.getParameters().getSupportedPreviewSizes();
				c.release();
			} catch (RuntimeException e) {
				// camera busy or not allowed: no sizes known
			}
			int n = sizes == null ? 0 : sizes.size();
			infos[i].caps = new CameraCapability[n];
			for (int j = 0; j < n; j++) {
				CameraCapability cap = infos[i].caps[j] = new CameraCapability();
				cap.index = j;
				cap.width = sizes.get(j).width;
				cap.height = sizes.get(j).height;
			}
		}
		return infos;
	}

	/**
	 * Only records the choice: rotate and force are ignored and no camera is opened, whereas the
	 * real SDK switches the capture camera.
	 */
	public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force) {
		if (cameraIndex < 0 || cameraIndex >= Camera.getNumberOfCameras()) return;
		camera = cameraIndex;
		capability = capabilityIndex;
		this.fps = fps;
	}
}
