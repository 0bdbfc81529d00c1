package com.briverix.reading.bean;

/**
 * A free dictation work kept in the local database: its id, name, creation time and the words,
 * stored as "word-flag" pairs joined by commas.
 */
public class FreeDictationWork {
    private String workId;
    private String workName;
    private String createTime;
    private String words;

    public String getWorkId() { return workId; }
    public void setWorkId(String workId) { this.workId = workId; }
    public String getWorkName() { return workName; }
    public void setWorkName(String workName) { this.workName = workName; }
    public String getCreateTime() { return createTime; }
    public String getWords() { return words; }
    public void setWords(String words) { this.words = words; }
}
