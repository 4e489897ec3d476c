/*
 * Holds one basic subject's id and display name, the items that BasicSubjectAdapter shows and
 * whose id it sends on a tap.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 基础科目(作业筛选用)
 */
public class BasicSubjectBean {
	private String id;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
