/*
 * Holds one word group played in a dictation. Every field is a string with a plain getter and
 * setter, and the class is Serializable so an instance can go into a Bundle as it is.
 */
package com.briverix.reading.activity.dictation;

import java.io.Serializable;

/**
 * 单词组：一次听写中播放的一条，words 是该组单词的 JSON 数组文本 [{word,wordid}]
 */
public class Words implements Serializable {

	/**
	 * Fixed at 1, so the serialized form does not depend on the default UID computed from the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 单词组的单词，JSON 数组文本
	 */
	private String words;

	/**
	 * 链接地址
	 */
	private String url;

	/**
	 * 单词组音标
	 */
	private String wordPhonetic;

	/**
	 * 单词组Id
	 */
	private String id;

	/**
	 * 单词组详情
	 */
	private String wordDetail;

	/**
	 * Returns the raw JSON text unparsed; callers turn it into words themselves.
	 */
	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWordPhonetic() {
		return wordPhonetic;
	}

	public void setWordPhonetic(String wordPhonetic) {
		this.wordPhonetic = wordPhonetic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWordDetail() {
		return wordDetail;
	}

	public void setWordDetail(String wordDetail) {
		this.wordDetail = wordDetail;
	}
}
