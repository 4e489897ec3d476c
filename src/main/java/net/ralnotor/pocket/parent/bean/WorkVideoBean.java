/*
 * Carries video figures for one knowledge point, keyed by kid and named by knowledge: the int
 * counts answerNum, videoNum and videos, and the double rates videoRate and aveVideoRate, each
 * behind a plain getter and setter.
 */
package net.ralnotor.pocket.parent.bean;

public class WorkVideoBean {
	private int answerNum;
	private double aveVideoRate;
	private String kid;
	private String knowledge;
	private int videoNum;
	private double videoRate;
	/**
	 * videos is a separate int from videoNum. The two are set and read independently, and no link
	 * is kept between them.
	 */
	private int videos;
	public int getAnswerNum() {
		return answerNum;
	}
	public void setAnswerNum(int answerNum) {
		this.answerNum = answerNum;
	}
	public double getAveVideoRate() {
		return aveVideoRate;
	}
	public void setAveVideoRate(double aveVideoRate) {
		this.aveVideoRate = aveVideoRate;
	}
	public String getKid() {
		return kid;
	}
	public void setKid(String kid) {
		this.kid = kid;
	}
	public String getKnowledge() {
		return knowledge;
	}
	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}
	public int getVideoNum() {
		return videoNum;
	}
	public void setVideoNum(int videoNum) {
		this.videoNum = videoNum;
	}
	public double getVideoRate() {
		return videoRate;
	}
	public void setVideoRate(double videoRate) {
		this.videoRate = videoRate;
	}
	public int getVideos() {
		return videos;
	}
	public void setVideos(int videos) {
		this.videos = videos;
	}

}
