/*
 * Read-only record of one academic entry's title, read and discuss counts held as text, and cover
 * photo.
 */
package com.raldenex.bean;

public class AcademicInfo {
	private String title;
	private String read_num;
	private String discuss_num;
	private String cover_photo;

	public String getTitle() {
		return title;
	}

	public String getRead_num() {
		return read_num;
	}

	public String getDiscuss_num() {
		return discuss_num;
	}

	public String getCover_photo() {
		return cover_photo;
	}
}
