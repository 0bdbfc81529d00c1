/*
 * Describes one classmate's submission in a list: submit id, student name, submission time, an
 * isInformed value, and four has-values named for content, image, video and audio. Every field is
 * a String with a plain getter and setter and no checks.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

/**
 * 同学的作业list
 */
public class ClassmateWorkBean {
    /**
     * Only a submit id is held here; unlike OtherGroupWorkBean, there is no taskId.
     */
    private String submitId;
    private String stuName;
    private String submitTime;
    /**
     * These flags are Strings, not booleans, so callers must compare their text, and null is a
     * possible value distinct from any text.
     */
    private String isInformed;
    private String hasContent;
    private String hasImage;
    private String hasVideo;
    private String hasAudio;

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
