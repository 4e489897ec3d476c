/*
 * Holds one of today's homework entries: id, int type, subject name, int status and right rate as
 * a string. Compared with PastWorkBean it has no knowledge, start time or status text, so its
 * status arrives only as a code.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 今日作业
 */
public class TodayBean {
	private String hwId;
	private int type;
	private String subjectName;
	private int status;
	private String rightRate;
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getRightRate() {
		return rightRate;
	}
	public void setRightRate(String rightRate) {
		this.rightRate = rightRate;
	}
}
