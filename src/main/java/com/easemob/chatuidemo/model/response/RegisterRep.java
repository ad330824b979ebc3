/*
 * Jackson's target for the account replies. BaseResponse supplies errno and errMsg; the fields
 * here carry the profile and the access token. Each private field is bound through its getter and
 * setter. Their names keep the JSON's underscores (access_token, exam_year, favorite_subjects) so
 * that Jackson's default naming matches the keys. subject is public and is bound directly as a
 * field.
 */
package com.easemob.chatuidemo.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The reply of login, register and password reset: the account's profile (empty on reset).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterRep extends BaseResponse {
	/**
	 * The subject id (0 文科, 1 理科, 2 其他), read as a field.
	 */
	public int subject;
	private String phoneNumber;
	/**
	 * Named with the underscore so the setter setAccess_token maps to the JSON key access_token
	 * without any annotation.
	 */
	private String access_token;
	private String name;
	/**
	 * uid is a long, so ids beyond the int range still parse.
	 */
	private long uid;
	private String userType;
	private String university;
	private String department;
	private String email;
	private String highSchool;
	private String region;
	private int regionId;
	/**
	 * gender, regionId and exam_year are ints, so a key missing from the reply reads as 0 rather
	 * than null.
	 */
	private int gender;
	private int exam_year;
	/**
	 * tags and favorite_subjects are kept as the single strings the server sends; nothing here
	 * splits them.
	 */
	private String tags;
	private String photo;
	private String favorite_subjects;
	private String hxId;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUniversity() {
		return university;
	}

	public void setUniversity(String university) {
		this.university = university;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHighSchool() {
		return highSchool;
	}

	public void setHighSchool(String highSchool) {
		this.highSchool = highSchool;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getExam_year() {
		return exam_year;
	}

	public void setExam_year(int exam_year) {
		this.exam_year = exam_year;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getFavorite_subjects() {
		return favorite_subjects;
	}

	public void setFavorite_subjects(String favorite_subjects) {
		this.favorite_subjects = favorite_subjects;
	}

	public String getHxId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}
}
