/*
 * A plain data holder for one student profile, with eleven string fields, each with a plain getter
 * and setter. It implements Serializable, so a whole object can be written out, or put into an
 * Intent or Bundle as a Serializable extra. No field is checked or converted.
 */
package model;

import java.io.Serializable;

public class StudentInfo implements Serializable {

	/**
	 * A fixed ID keeps serialized objects readable after compatible changes such as adding a
	 * field; without it, Java computes the ID from the class shape and it would change.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String nickname;
	private String avatar;
	private String gender;
	private String credit;
	private String points;
	private String school;
	private String grade;
	private String email;
	private String mobile;
	private String quiznum;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQuiznum() {
		return quiznum;
	}

	public void setQuiznum(String quiznum) {
		this.quiznum = quiznum;
	}
}
