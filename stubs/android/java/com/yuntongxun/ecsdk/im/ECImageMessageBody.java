// Stand-in for the cloud IM/VoIP SDK (service not rebuilt): a picture message body.
package com.yuntongxun.ecsdk.im;

public class ECImageMessageBody extends ECFileMessageBody {
	private String thumbnailFileUrl;

	public String getThumbnailFileUrl() {
		return thumbnailFileUrl;
	}
}
