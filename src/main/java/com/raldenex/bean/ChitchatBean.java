/*
 * Mutable chat message: whether it was sent, whether it is an image, the text, two image URLs and
 * a time.
 */
package com.raldenex.bean;

public class ChitchatBean {
	/**
	 * Both flags are strings rather than booleans, so callers compare text values; nothing here
	 * checks which values they hold.
	 */
	private String isSend;
	private String isImage;
	private String msg;
	private String bigImageUrl;
	private String thumbnailImageUrl;
	private String time;

	public String getIsSend() {
		return isSend;
	}

	public void setIsSend(String isSend) {
		this.isSend = isSend;
	}

	public String getIsImage() {
		return isImage;
	}

	public void setIsImage(String isImage) {
		this.isImage = isImage;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
