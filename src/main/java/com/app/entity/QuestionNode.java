/*
 * Mutable holder for one practice question. It keeps the correct answer, the saved answer, an
 * unsaved draft answer and the answer-card circle that shows this question.
 */
package com.app.entity;

import com.app.util.CircleImageView;

/**
 * 随堂练习的一道题。status为-1表示未提交；tempAnswer是尚未保存的作答
 */
public class QuestionNode {
	private String aceid;
	private int num;
	private int topic;// 1单选 2多选 3判断
	private String title;
	private String answer;
	/**
	 * stuanswer holds the saved answer and tempAnswer the edits not yet saved; neither setter
	 * touches the other field.
	 */
	private String stuanswer;
	/**
	 * Starts as an empty string rather than null, so reading it before any draft gives an empty
	 * string.
	 */
	private String tempAnswer = "";
	/**
	 * An int, so a new node reads 0, not -1, until setStatus is called.
	 */
	private int status;
	private int optionNum;
	private CircleImageView btn;// 答题卡上的题号

	public String getAceid() {
		return aceid;
	}

	public void setAceid(String aceid) {
		this.aceid = aceid;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTopic() {
		return topic;
	}

	public void setTopic(int topic) {
		this.topic = topic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getStuanswer() {
		return stuanswer;
	}

	public void setStuanswer(String stuanswer) {
		this.stuanswer = stuanswer;
	}

	public String getTempAnswer() {
		return tempAnswer;
	}

	public void setTempAnswer(String tempAnswer) {
		this.tempAnswer = tempAnswer;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOptionNum() {
		return optionNum;
	}

	public void setOptionNum(int optionNum) {
		this.optionNum = optionNum;
	}

	public CircleImageView getBtn() {
		return btn;
	}

	public void setBtn(CircleImageView btn) {
		this.btn = btn;
	}
}
