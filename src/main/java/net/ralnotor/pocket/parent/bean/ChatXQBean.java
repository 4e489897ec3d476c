/*
 * Holds one message of a group or private chat detail as plain fields. Unlike ChatBean, it calls
 * the time createTime and carries the sender's name and head image in fromUser fields. Field names
 * decide how parsed JSON maps to each bean, so the two beans are not interchangeable.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 群聊或私聊详情的一条消息
 */
public class ChatXQBean {
	private String content;
	private long createTime;
	private boolean myFlag;
	private String fromUserName;
	private String fromUserHeadUrl;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public boolean isMyFlag() {
		return myFlag;
	}
	public void setMyFlag(boolean myFlag) {
		this.myFlag = myFlag;
	}
	public String getFromUserName() {
		return fromUserName;
	}
	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}
	public String getFromUserHeadUrl() {
		return fromUserHeadUrl;
	}
	public void setFromUserHeadUrl(String fromUserHeadUrl) {
		this.fromUserHeadUrl = fromUserHeadUrl;
	}
}
