/*
 * Holds one group's row in the group-ordered homework list: the submission id, group name, latest
 * submit time, parent-reminder flag, and Y/N flags for text, image, video and audio. All fields
 * are Strings with plain getters and setters, so an empty submission id or submit time (which the
 * field comments tie to no submission) passes through unchanged.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

/**
 * 查看作业：按组名列表 子项
 */
public class GroupsBean {
    /**
     * 作业提交ID, 空 不作点评
     */
    private String submitId;
    /**
     * 组名称
     */
    private String groupName;
    /**
     * 作业提交时间, 当前最近一次提交 时间, 可能为空 ,无提交作业
     */
    private String submitTime;
    /**
     * 是否已提醒家长 0-否,1-是
     */
    private String isInformed;
    /**
     * 是否有文字: ,Y-有文字,N-无
     */
    private String hasContent;
    /**
     * 是否有图片-Y-有图片,N-无
     */
    private String hasImage;
    /**
     * 是否有视频-Y-有视频,N-无
     */
    private String hasVideo;
    /**
     * 是否有录音-Y-有录音,N-无
     */
    private String hasAudio;

    /**
     * Lets the bean be created empty and then filled through its setters.
     */
    public GroupsBean() {}

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    /**
     * Compare with "Y".equals(getHasImage()) so a null flag is treated like N instead of throwing
     * a NullPointerException.
     */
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
