/*
 * A plain data holder for one question in a list, with fifteen string fields and plain getters and
 * setters. It shares most field names with QueDetailItem but has no utype or status. Instead it
 * adds solved, answering, acceptuid and istimeout, which are also kept as text. No value is parsed
 * or checked here, so any field that was never set reads as null.
 */
package model;

public class QueItem {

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
	/**
	 * Kept as a String rather than a boolean, so callers must compare against whatever text was
	 * stored.
	 */
	private String solved;
	private String answering;
	private String acceptuid;
	private String istimeout;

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

	public String getSolved() {
		return solved;
	}

	public void setSolved(String solved) {
		this.solved = solved;
	}

	public String getAnswering() {
		return answering;
	}

	public void setAnswering(String answering) {
		this.answering = answering;
	}

	public String getAcceptuid() {
		return acceptuid;
	}

	public void setAcceptuid(String acceptuid) {
		this.acceptuid = acceptuid;
	}

	public String getIstimeout() {
		return istimeout;
	}

	public void setIstimeout(String istimeout) {
		this.istimeout = istimeout;
	}
}
