/*
 * Serializable record of one file, holding its file value, its old name and a way field, each
 * passed through accessors unchanged.
 */
package com.raldenex.bean;

import java.io.Serializable;

/**
 * 文件实体
 * 
 */
public class FileInfo implements Serializable {
	/**
	 * A fixed version id lets serialized copies still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String file;
	private String old_name;
	private String way;

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public String getOld_name() {
		return old_name;
	}

	public void setOld_name(String old_name) {
		this.old_name = old_name;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

}
