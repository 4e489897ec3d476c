/*
 * Holds one private-chat message as plain fields: text, a long crTime, a head image value and the
 * boolean myFlag. Nothing here checks or converts any field.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 与老师私聊的一条消息
 */
public class ChatBean {
	private String content;
	private long crTime;
	private String headUrl;
	private boolean myFlag;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getCrTime() {
		return crTime;
	}
	public void setCrTime(long crTime) {
		this.crTime = crTime;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public boolean isMyFlag() {
		return myFlag;
	}
	public void setMyFlag(boolean myFlag) {
		this.myFlag = myFlag;
	}
}
