/*
 * A plain data holder for one question's details. Its thirteen fields are utype, uid, nickname,
 * quizid, grade, subject, title, content, points, extra, limittime, loadtime and status, each with
 * a plain getter and setter. All values are strings, nothing is checked or converted, and a field
 * never set stays null.
 */
package model;

public class QueDetailItem {

	/**
	 * Every field starts as null, so code reading one that was never filled gets null rather than
	 * an empty string.
	 */
	private String utype;
	private String uid;
	private String nickname;
	private String quizid;
	private String grade;
	private String subject;
	private String title;
	private String content;
	private String points;
	private String extra;
	private String limittime;
	private String loadtime;
	private String status;

	public String getUtype() {
		return utype;
	}

	public void setUtype(String utype) {
		this.utype = utype;
	}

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

	public String getQuizid() {
		return quizid;
	}

	public void setQuizid(String quizid) {
		this.quizid = quizid;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getLimittime() {
		return limittime;
	}

	public void setLimittime(String limittime) {
		this.limittime = limittime;
	}

	public String getLoadtime() {
		return loadtime;
	}

	public void setLoadtime(String loadtime) {
		this.loadtime = loadtime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
