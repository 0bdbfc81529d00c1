/*
 * One group's submission row: its id, time and group name, plus int flags saying which media it
 * holds, whether it was reported and whether it is the viewer's group.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

/**
 * 学生端: one group's submission of a group homework. The flags are 1 or 0.
 */
public class GroupWorkFinishDetailListBean {

    private String submitId;
    private String submitTime;
    private String groupName;
    /**
     * The flags are primitive int, so a value that was never set stays 0, which reads the same as
     * "no".
     */
    private int hasAudio;
    private int hasImage;
    private int hasVideo;
    private int hasContent;
    /**
     * The reported flag is an int here, while FinishedWorkBean keeps it as the text "1" or "0", so
     * the two are compared differently.
     */
    private int isInformed;
    /** 1 我的小组 */
    private int isMine;

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(int hasAudio) {
        this.hasAudio = hasAudio;
    }

    public int getHasImage() {
        return hasImage;
    }

    public void setHasImage(int hasImage) {
        this.hasImage = hasImage;
    }

    public int getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    public int getHasContent() {
        return hasContent;
    }

    public void setHasContent(int hasContent) {
        this.hasContent = hasContent;
    }

    public int getIsInformed() {
        return isInformed;
    }

    public void setIsInformed(int isInformed) {
        this.isInformed = isInformed;
    }

    /**
     * Test with == 1; an unset field reads 0, so it never counts as the viewer's group.
     */
    public int getIsMine() {
        return isMine;
    }

    public void setIsMine(int isMine) {
        this.isMine = isMine;
    }

}
