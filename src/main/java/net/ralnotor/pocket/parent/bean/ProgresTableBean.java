/*
 * Carries one day's progress counts for a user at a school: error, question, tiku, video and work
 * numbers as ints, plus string ids and a string statdate, each behind a plain getter and setter,
 * with toString for logging.
 */
package net.ralnotor.pocket.parent.bean;

public class ProgresTableBean {
	private int errorNum;
	private String id;
	private int questionNum;
	private String schoolId;
	/**
	 * statdate is kept as a string, so no date format is checked here.
	 */
	private String statdate;
	private int tikuNum;
	private String userId;
	private int videoNum;
	private int workNum;

	/**
	 * Lists all nine fields in declaration order. An unset string field prints as "null", so the
	 * output never throws on missing ids.
	 */
	@Override
	public String toString() {
		return "ProgresTableBean [errorNum=" + errorNum + ", id=" + id + ", questionNum=" + questionNum + ", schoolId=" + schoolId + ", statdate=" + statdate
				+ ", tikuNum=" + tikuNum + ", userId=" + userId + ", videoNum=" + videoNum + ", workNum=" + workNum + "]";
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getStatdate() {
		return statdate;
	}

	public void setStatdate(String statdate) {
		this.statdate = statdate;
	}

	public int getTikuNum() {
		return tikuNum;
	}

	public void setTikuNum(int tikuNum) {
		this.tikuNum = tikuNum;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getVideoNum() {
		return videoNum;
	}

	public void setVideoNum(int videoNum) {
		this.videoNum = videoNum;
	}

	public int getWorkNum() {
		return workNum;
	}

	public void setWorkNum(int workNum) {
		this.workNum = workNum;
	}

}
