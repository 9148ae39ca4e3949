/*
 * Plain holder; isSelected is flipped by the picker grid on each tap.
 */
package com.raldenex.photo;

/**
 * 相册里的一张图片（见 ImageBucket）
 */
public class ImageItem {
	public String imagePath;
	public boolean isSelected = false;
}
