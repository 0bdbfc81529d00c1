/*
 * Serializable data holder for a word group: a list of OneWord entries plus id, url, phonetic and
 * detail strings, each reached through a plain getter and setter.
 */
package com.briverix.reading.activity.dictation;

import com.briverix.reading.bean.OneWord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单词组及其单词
 */
public class FreeWords implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 每一个单词组的单词列表
	 */
	private List<OneWord> words = new ArrayList<OneWord>();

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
	 * Returns the live list, so callers' changes alter this object; it starts empty rather than
	 * null unless setWords is given null.
	 */
	public List<OneWord> getWords() {
		return words;
	}

	public void setWords(List<OneWord> words) {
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
