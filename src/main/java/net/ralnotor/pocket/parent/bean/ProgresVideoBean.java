/*
 * Carries one statdate's video time and average video time as doubles, with plain getters and
 * setters. Unset values read as 0.0, and statdate reads as null.
 */
package net.ralnotor.pocket.parent.bean;

public class ProgresVideoBean {
	private double aveVideoTime;
	private String statdate;
	private double videoTime;
	public double getAveVideoTime() {
		return aveVideoTime;
	}
	public void setAveVideoTime(double aveVideoTime) {
		this.aveVideoTime = aveVideoTime;
	}
	public String getStatdate() {
		return statdate;
	}
	public void setStatdate(String statdate) {
		this.statdate = statdate;
	}
	public double getVideoTime() {
		return videoTime;
	}
	public void setVideoTime(double videoTime) {
		this.videoTime = videoTime;
	}

}
