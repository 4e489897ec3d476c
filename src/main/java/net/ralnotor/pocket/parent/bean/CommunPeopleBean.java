/*
 * Holds one entry of the recent conversations list, which may be a group or a single teacher. Both
 * sets of fields live in the same object: group fields for a group entry and toUser fields for a
 * person. groupFlag is the field that says which set applies, and studentId and lastMsg belong to
 * both kinds.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 最近会话(群组或老师)
 */
public class CommunPeopleBean {
	private boolean groupFlag;
	private String groupId;
	private String groupName;
	private String groupHeadUrl;
	private String toUserId;
	private String toUserName;
	private String toUserHeadUrl;
	private String studentId;
	/**
	 * The latest message text, stored as given with no trimming or length limit.
	 */
	private String lastMsg;
	public boolean isGroupFlag() {
		return groupFlag;
	}
	public void setGroupFlag(boolean groupFlag) {
		this.groupFlag = groupFlag;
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
	public String getGroupHeadUrl() {
		return groupHeadUrl;
	}
	public void setGroupHeadUrl(String groupHeadUrl) {
		this.groupHeadUrl = groupHeadUrl;
	}
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	public String getToUserName() {
		return toUserName;
	}
	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
	public String getToUserHeadUrl() {
		return toUserHeadUrl;
	}
	public void setToUserHeadUrl(String toUserHeadUrl) {
		this.toUserHeadUrl = toUserHeadUrl;
	}
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getLastMsg() {
		return lastMsg;
	}
	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}
}
