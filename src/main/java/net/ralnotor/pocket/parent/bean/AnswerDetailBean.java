/*
 * Holds the detail of a question-type homework as parsed from the server: an end time and a list
 * of questions. Each question has its content, reference answer, type code, the student's answer
 * and any images. Exam is also used by AnswerImageDetailBean, and its image list uses that class's
 * ImageBean, so the two beans share these nested types and a change to either affects both.
 */
package net.ralnotor.pocket.parent.bean;

import java.util.List;

/**
 * 做题作业详情
 */
public class AnswerDetailBean {
	/**
	 * Kept as the server's string; nothing here parses it as a date.
	 */
	private String endTime;
	private List<Exam> exams;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public List<Exam> getExams() {
		return exams;
	}

	public void setExams(List<Exam> exams) {
		this.exams = exams;
	}

	/**
	 * 一道题: codeId 351 单选, 353 多选, 368 判断, 10000 主观题
	 */
	public static class Exam {
		private String content;
		private String answer;
		private int codeId;
		private UserAnswer userAnswer;
		/**
		 * Typed with AnswerImageDetailBean.ImageBean, so each image has a path and a cover value.
		 */
		private List<AnswerImageDetailBean.ImageBean> imageList;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getAnswer() {
			return answer;
		}

		public void setAnswer(String answer) {
			this.answer = answer;
		}

		public int getCodeId() {
			return codeId;
		}

		public void setCodeId(int codeId) {
			this.codeId = codeId;
		}

		public UserAnswer getUserAnswer() {
			return userAnswer;
		}

		public void setUserAnswer(UserAnswer userAnswer) {
			this.userAnswer = userAnswer;
		}

		public List<AnswerImageDetailBean.ImageBean> getImageList() {
			return imageList;
		}

		public void setImageList(List<AnswerImageDetailBean.ImageBean> imageList) {
			this.imageList = imageList;
		}
	}

	/**
	 * 学生的作答
	 */
	public static class UserAnswer {
		/**
		 * Nested inside Exam under the same name, so a read goes through
		 * exam.getUserAnswer().getUserAnswer(); the outer call can return null when no answer
		 * object was set.
		 */
		private String userAnswer;
		private boolean correct;

		public String getUserAnswer() {
			return userAnswer;
		}

		public void setUserAnswer(String userAnswer) {
			this.userAnswer = userAnswer;
		}

		public boolean isCorrect() {
			return correct;
		}

		public void setCorrect(boolean correct) {
			this.correct = correct;
		}
	}
}
