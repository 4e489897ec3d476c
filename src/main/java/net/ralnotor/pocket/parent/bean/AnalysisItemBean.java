/*
 * Carries one knowledge point's right rates as a serializable value object: the knowledge text, a
 * float own rate, a float class rate and an int grade rate, each read and written only through its
 * getter and setter.
 */
package net.ralnotor.pocket.parent.bean;

import java.io.Serializable;

public class AnalysisItemBean implements Serializable{
	private float classRightRate;
	private int gradeRightRate;
	private String knowledge;
	private float rightRate;
	public float getClassRightRate() {
		return classRightRate;
	}
	public void setClassRightRate(float classRightRate) {
		this.classRightRate = classRightRate;
	}
	public int getGradeRightRate() {
		return gradeRightRate;
	}
	public void setGradeRightRate(int gradeRightRate) {
		this.gradeRightRate = gradeRightRate;
	}
	public String getKnowledge() {
		return knowledge;
	}
	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}
	public float getRightRate() {
		return rightRate;
	}
	public void setRightRate(float rightRate) {
		this.rightRate = rightRate;
	}

}
