/*
 * Holds one student's row in a class's homework submission list: the submission id, name, submit
 * time, whether parents were reminded, and which kinds of content the submission has (text, image,
 * video, audio). Every field is a String with a plain getter and setter, so values are kept
 * exactly as set, and the flags stay text codes rather than booleans.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

/**
 * 学生作业提交情况列表 子项
 */
public class ClassWorkStudentBean {

    /**
     * 作业提交ID, 空,不作点评提醒
     */
    private String submitId;
    /**
     * 学生姓名
     */
    private String stuName;
    /**
     * 作业提交时间
     */
    private String submitTime;
    /**
     * 是否已提醒家长 0-否,1-是
     */
    private String isInformed;
    /**
     * 是否有文字: Y
     */
    private String hasContent;
    /**
     * 是否有图片: Y
     */
    private String hasImage;
    /**
     * 是否有视频: Y
     */
    private String hasVideo;
    /**
     * 是否有录音: Y
     */
    private String hasAudio;

    /**
     * Lets the bean be created empty and then filled through its setters.
     */
    public ClassWorkStudentBean() {}

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getIsInformed() {
        return isInformed;
    }

    public void setIsInformed(String isInformed) {
        this.isInformed = isInformed;
    }

    /**
     * Returns the flag text unchanged; testing with "Y".equals(getHasContent()) also handles a
     * null flag without throwing.
     */
    public String getHasContent() {
        return hasContent;
    }

    public void setHasContent(String hasContent) {
        this.hasContent = hasContent;
    }

    public String getHasImage() {
        return hasImage;
    }

    public void setHasImage(String hasImage) {
        this.hasImage = hasImage;
    }

    public String getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(String hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(String hasAudio) {
        this.hasAudio = hasAudio;
    }
}
