/*
 * Carries one knowledge point's right rates, keyed by kid: double own and class rates and an int
 * grade rate. ButtomFragment fills a list of these from the workave response through
 * ParserJson.getBodyList and hands it to AnalysListAdapter.
 */
package net.ralnotor.pocket.parent.bean;

public class WorkaveBean {
	private double classRightRate;
	private int gradeRightRate;
	private String kid;
	private String knowledge;
	private double rightRate;
	public double getClassRightRate() {
		return classRightRate;
	}
	public void setClassRightRate(double classRightRate) {
		this.classRightRate = classRightRate;
	}
	public int getGradeRightRate() {
		return gradeRightRate;
	}
	public void setGradeRightRate(int gradeRightRate) {
		this.gradeRightRate = gradeRightRate;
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
	public double getRightRate() {
		return rightRate;
	}
	public void setRightRate(double rightRate) {
		this.rightRate = rightRate;
	}

}
