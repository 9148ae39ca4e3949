package com.raldenex.photo;

/**
 * 与 ShowPhotoActivity 同一个预览页面（"ID"、"PICLIST"）
 */
public class PhotoActivity extends ShowPhotoActivity {
}
