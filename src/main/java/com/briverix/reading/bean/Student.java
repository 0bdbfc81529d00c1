/*
 * Carries one answer's data between screens as plain getters and setters with no checks. The three
 * redo and reply counts are ints, while the praise count, score, flag and both lengths stay as the
 * text received.
 */
package com.briverix.reading.bean;

import java.io.Serializable;

/**
 * One student's answer in a homework detail: the recording (url, fileLength), praise count (up),
 * the teacher's voice reply, score, praise flag ("1" = praised by me) and redo counts.
 * Passed as an ArrayList extra, so it is Serializable.
 */
public class Student implements Serializable {
    private String id;
    private String name;
    /**
     * The praise count is held as text, so any counting needs a parse first.
     */
    private String up;
    private String url;
    private String personId;
    private String fileLength;
    /**
     * The teacher's voice reply length, as text like fileLength; it stays null until set.
     */
    private String fileReplyLength;
    private String fileReplyUrl;
    private String score;
    /**
     * Only "1" is documented as praised by me; any other value, null included, is not.
     */
    private String flag;
    /**
     * Unlike the String fields, which default to null, the int counts default to 0 when never set.
     */
    private int redoNum;
    private int redoUnreadNum;
    private int replyUnreadNum;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUp() { return up; }
    public void setUp(String up) { this.up = up; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPersonId() { return personId; }
    public void setPersonId(String personId) { this.personId = personId; }
    public String getFileLength() { return fileLength; }
    public void setFileLength(String fileLength) { this.fileLength = fileLength; }
    public String getFileReplyLength() { return fileReplyLength; }
    public void setFileReplyLength(String fileReplyLength) { this.fileReplyLength = fileReplyLength; }
    public String getFileReplyUrl() { return fileReplyUrl; }
    public void setFileReplyUrl(String fileReplyUrl) { this.fileReplyUrl = fileReplyUrl; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getFlag() { return flag; }
    public void setFlag(String flag) { this.flag = flag; }
    public int getRedoNum() { return redoNum; }
    public void setRedoNum(int redoNum) { this.redoNum = redoNum; }
    public int getRedoUnreadNum() { return redoUnreadNum; }
    public void setRedoUnreadNum(int redoUnreadNum) { this.redoUnreadNum = redoUnreadNum; }
    public int getReplyUnreadNum() { return replyUnreadNum; }
    public void setReplyUnreadNum(int replyUnreadNum) { this.replyUnreadNum = replyUnreadNum; }
}
