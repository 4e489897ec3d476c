/*
 * Holds one subject for score analysis as an id and name pair, both kept as strings from the
 * server.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 成绩分析的科目
 */
public class DisciplineBean {
	private String subjectId;
	private String subjectName;
	public String getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
