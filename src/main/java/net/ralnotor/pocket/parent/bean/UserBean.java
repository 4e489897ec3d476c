/*
 * Holds the account's user id, display name and head image value as strings with no checks or
 * defaults; each getter returns null until its setter runs.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 账号信息
 */
public class UserBean {
	private String userId;
	private String userName;
	private String headUrl;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
