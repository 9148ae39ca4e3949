/*
 * Read-only remark with the author's photo, name, sex and age, the remark content, and two level
 * values kept as strings.
 */
package com.raldenex.bean;

public class MyRemarkInfo {
	private String photo_path;
	/**
	 * is_ano is the only int field, so it reads 0 when never set, while the string fields read
	 * null.
	 */
	private int is_ano;
	private String sex;
	private String name;
	private String age;
	private String content;
	private String technical_level;
	private String service_level;

	public String getPhoto_path() {
		return photo_path;
	}

	public int getIs_ano() {
		return is_ano;
	}

	public String getSex() {
		return sex;
	}

	public String getName() {
		return name;
	}

	public String getAge() {
		return age;
	}

	public String getContent() {
		return content;
	}

	public String getTechnical_level() {
		return technical_level;
	}

	public String getService_level() {
		return service_level;
	}
}
