/*
 * Holds one teacher of the teacher list: id, name and head image value. CommunicationAdapter shows
 * the name and appends the head value to its image host.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 教师列表中的一位老师
 */
public class CommunicationBean {
	private String teacherId;
	private String teacherName;
	private String teacherHeadUrl;
	public String getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getTeacherHeadUrl() {
		return teacherHeadUrl;
	}
	public void setTeacherHeadUrl(String teacherHeadUrl) {
		this.teacherHeadUrl = teacherHeadUrl;
	}
}
