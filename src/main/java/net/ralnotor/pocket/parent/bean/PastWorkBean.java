/*
 * Holds one past homework entry: id, an int type, subject, a knowledge text, start time, right
 * rate, an int status and its text statusDesc. Status arrives both as a code and as text, so a
 * list can show statusDesc without mapping the codes.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 往期作业
 */
public class PastWorkBean {
	private String hwId;
	private int type;
	private String subjectName;
	private String knowledge;
	private String startTime;
	/**
	 * Kept as a string, so any formatting of the rate is whatever the server sent.
	 */
	private String rightRate;
	private int status;
	private String statusDesc;
	public String getHwId() {
		return hwId;
	}
	public void setHwId(String hwId) {
		this.hwId = hwId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getKnowledge() {
		return knowledge;
	}
	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getRightRate() {
		return rightRate;
	}
	public void setRightRate(String rightRate) {
		this.rightRate = rightRate;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
}
