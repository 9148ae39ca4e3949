/*
 * Mutable doctor profile: a reply status plus identity, hospital, contact, job and education
 * fields, free-text notes, and four lists for skills, offices and two kinds of file entries. Every
 * field except status and profile has a setter, so callers can fill or edit the profile after it
 * is read. Those two fields have getters only.
 */
package com.raldenex.bean;

import java.util.List;

public class DoctorInfoBase {
	/**
	 * Has no setter, so only reflection can fill it; otherwise it stays null.
	 */
	private String status;
	private String uid;
	private String name;
	private String alias;
	private String sex;
	/**
	 * hospitalId and hospitalName are stored separately; setting one does not update the other.
	 */
	private String hospitalId;
	private String hospitalName;
	private String photoPath;
	/**
	 * nativePlaceCd is kept as its raw string; nothing here maps it to any other value.
	 */
	private String nativePlaceCd;
	private String nation;
	private String address;
	private String marriage;
	/**
	 * beginwork is a plain string with no date parsing or format check.
	 */
	private String beginwork;
	private String telephone;
	/**
	 * telephone, mobile, mail and qqCd are independent strings with no format checks.
	 */
	private String mobile;
	private String mail;
	private String qqCd;
	/**
	 * jobTitle and jobTitleName are independent strings; nothing here keeps the name in step with
	 * the title.
	 */
	private String jobTitle;
	private String jobTitleName;
	private String education;
	/**
	 * profile has a getter but no setter, so unlike personalNote it cannot be changed through this
	 * class.
	 */
	private String profile;
	private String personalNote;
	private String personalAchievement;
	/**
	 * The four lists are stored by reference: setters keep the caller's list and getters hand it
	 * back, so changes made through either side show in this profile.
	 */
	private List<Skilled> skilleds;
	private List<Officesinfo> offices;
	/**
	 * credFiles and proFiles use CredFiles and ProFiles, two classes with the same id and path
	 * shape but distinct types, so a list of one cannot be assigned to the other.
	 */
	private List<CredFiles> credFiles;
	private List<ProFiles> proFiles;

	public String getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getNativePlaceCd() {
		return nativePlaceCd;
	}

	public void setNativePlaceCd(String nativePlaceCd) {
		this.nativePlaceCd = nativePlaceCd;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getBeginwork() {
		return beginwork;
	}

	public void setBeginwork(String beginwork) {
		this.beginwork = beginwork;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getQqCd() {
		return qqCd;
	}

	public void setQqCd(String qqCd) {
		this.qqCd = qqCd;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getJobTitleName() {
		return jobTitleName;
	}

	public void setJobTitleName(String jobTitleName) {
		this.jobTitleName = jobTitleName;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getProfile() {
		return profile;
	}

	public String getPersonalNote() {
		return personalNote;
	}

	public void setPersonalNote(String personalNote) {
		this.personalNote = personalNote;
	}

	public String getPersonalAchievement() {
		return personalAchievement;
	}

	public void setPersonalAchievement(String personalAchievement) {
		this.personalAchievement = personalAchievement;
	}

	public List<Skilled> getSkilleds() {
		return skilleds;
	}

	public void setSkilleds(List<Skilled> skilleds) {
		this.skilleds = skilleds;
	}

	public List<Officesinfo> getOffices() {
		return offices;
	}

	public void setOffices(List<Officesinfo> offices) {
		this.offices = offices;
	}

	public List<CredFiles> getCredFiles() {
		return credFiles;
	}

	public void setCredFiles(List<CredFiles> credFiles) {
		this.credFiles = credFiles;
	}

	public List<ProFiles> getProFiles() {
		return proFiles;
	}

	public void setProFiles(List<ProFiles> proFiles) {
		this.proFiles = proFiles;
	}
}
