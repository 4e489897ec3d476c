/*
 * Holds an image-based homework: lists of question images and answer images, plus per-question
 * exams that reuse AnswerDetailBean.Exam. ImageBean, a path and cover pair, is also the element
 * type of Exam's image list, so a change to it affects both beans.
 */
package net.ralnotor.pocket.parent.bean;

import java.util.List;

/**
 * 图片作业详情: 老师的题干图片和答案图片, 以及每道题和学生的作答图片
 */
public class AnswerImageDetailBean {
	private List<ImageBean> contentImageList;
	private List<ImageBean> answerImageList;
	/**
	 * Same Exam type as AnswerDetailBean, so code that reads questions works on either bean's
	 * list.
	 */
	private List<AnswerDetailBean.Exam> exams;

	public List<ImageBean> getContentImageList() {
		return contentImageList;
	}

	public void setContentImageList(List<ImageBean> contentImageList) {
		this.contentImageList = contentImageList;
	}

	public List<ImageBean> getAnswerImageList() {
		return answerImageList;
	}

	public void setAnswerImageList(List<ImageBean> answerImageList) {
		this.answerImageList = answerImageList;
	}

	public List<AnswerDetailBean.Exam> getExams() {
		return exams;
	}

	public void setExams(List<AnswerDetailBean.Exam> exams) {
		this.exams = exams;
	}

	/**
	 * path 是原图, cover 是缩略图
	 */
	public static class ImageBean {
		private String path;
		private String cover;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getCover() {
			return cover;
		}

		public void setCover(String cover) {
			this.cover = cover;
		}
	}
}
