// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): the size of the remote video.
package com.yuntongxun.ecsdk;

public class VideoRatio {
	private final int width, height;

	public VideoRatio(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
