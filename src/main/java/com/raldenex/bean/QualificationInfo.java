/*
 * Collects a user's qualification profile: title, education, skills, profile, notes and
 * achievements as strings, and two lists of FileInfo for certificate files.
 */
package com.raldenex.bean;

import java.util.List;

/**
 * 医生资质实体类
 * 
 */
public class QualificationInfo {
	private String uid;// 用户id
	private String job_title;// 职称
	private String education;// 学历
	private String skilled;// 擅长领域
	private String profile;// 自我简介
	private String personal_note;// 个人笔记
	private String personal_achievement;// 个人成绩
	/**
	 * Both lists are null until set; a setter keeps the list object it is given and a getter hands
	 * back that same object, so changes made to it outside show up in the bean.
	 */
	private List<FileInfo> credFiles;// 资格证集合
	/**
	 * Kept apart from credFiles, so each kind of certificate is read through its own getter.
	 */
	private List<FileInfo> proFiles;// 专业证集合

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getJob_title() {
		return job_title;
	}

	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getSkilled() {
		return skilled;
	}

	public void setSkilled(String skilled) {
		this.skilled = skilled;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getPersonal_note() {
		return personal_note;
	}

	public void setPersonal_note(String personal_note) {
		this.personal_note = personal_note;
	}

	public String getPersonal_achievement() {
		return personal_achievement;
	}

	public void setPersonal_achievement(String personal_achievement) {
		this.personal_achievement = personal_achievement;
	}

	public List<FileInfo> getCredFiles() {
		return credFiles;
	}

	public void setCredFiles(List<FileInfo> credFiles) {
		this.credFiles = credFiles;
	}

	public List<FileInfo> getProFiles() {
		return proFiles;
	}

	public void setProFiles(List<FileInfo> proFiles) {
		this.proFiles = proFiles;
	}

}
