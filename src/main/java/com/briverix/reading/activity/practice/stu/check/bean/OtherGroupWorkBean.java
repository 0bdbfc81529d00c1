/*
 * Describes one entry in a list of other groups' work: group name, submit and task ids, submission
 * time, and String values named isInformed, isSubmit, hasContent, hasImage, hasVideo and hasAudio.
 * Each field has a plain getter and setter with no checks, so any of them may be null.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

//other group work item bean
public class OtherGroupWorkBean {
    private String isInformed;
    private String submitId;
    /**
     * Holding both taskId and submitId lets one entry name the task as well as the submission,
     * unlike ClassmateWorkBean, which holds only submitId.
     */
    private String taskId;

    private String groupName;
    private String submitTime;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text; null is a separate
     * possible value.
     */
    private String isSubmit;

    private String hasContent;

    private String hasImage;

    private String hasVideo;

    private String hasAudio;

    public String getIsInformed() {
        return isInformed;
    }

    public void setIsInformed(String isInformed) {
        this.isInformed = isInformed;
    }

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public String getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(String isSubmit) {
        this.isSubmit = isSubmit;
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
