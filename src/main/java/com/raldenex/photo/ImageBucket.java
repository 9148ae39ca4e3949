/*
 * Holds one folder's name, image count and list of image items.
 */
package com.raldenex.photo;

import java.util.List;

/**
 * 封装一个文件夹的信息
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
