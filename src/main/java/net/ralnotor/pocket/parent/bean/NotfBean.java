/*
 * Holds one push message as plain fields: an int pushType, the student it concerns, the sender's
 * id, name and title, the text, and a group id and name. Nothing in this class reads pushType, so
 * the code that handles the push decides what each value means.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 推送消息
 */
public class NotfBean {
	/**
	 * Plain int; this class declares no constants for its values.
	 */
	private int pushType;
	private String studentId;
	private String sendUserId;
	private String sendUserName;
	private String sendUserTitle;
	private String content;
	private String groupId;
	private String groupName;
	public int getPushType() {
		return pushType;
	}
	public void setPushType(int pushType) {
		this.pushType = pushType;
	}
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getSendUserId() {
		return sendUserId;
	}
	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}
	public String getSendUserName() {
		return sendUserName;
	}
	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}
	public String getSendUserTitle() {
		return sendUserTitle;
	}
	public void setSendUserTitle(String sendUserTitle) {
		this.sendUserTitle = sendUserTitle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
