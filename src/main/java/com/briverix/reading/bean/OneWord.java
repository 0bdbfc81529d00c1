/*
 * The right flag starts as true, so a word counts as right until the student marks it. The class
 * is Serializable with a fixed serialVersionUID so it can travel inside intent extras.
 */
package com.briverix.reading.bean;

import java.io.Serializable;

/**
 * 听写中的一个单词及学生自己批改的结果
 */
public class OneWord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 单词 */
	private String word;
	/** 单词id */
	private String wordid;
	/** 所在单词组的id */
	private String writeid;
	/** 未勾选即为写对 */
	private boolean right = true;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getWordid() {
		return wordid;
	}

	public void setWordid(String wordid) {
		this.wordid = wordid;
	}

	public String getWriteid() {
		return writeid;
	}

	public void setWriteid(String writeid) {
		this.writeid = writeid;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}
}
