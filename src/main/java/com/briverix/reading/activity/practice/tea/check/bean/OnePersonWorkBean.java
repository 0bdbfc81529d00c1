/*
 * Holds one person's submission detail: the id, text content, video and audio URLs, image URL
 * list, submit time, reminder flag, teacher and self-assessed star ratings, group id, group member
 * names and submitter name. It has the same fields and types as GroupTaskDetailBean but is a
 * separate class. The two cannot be passed in place of each other without copying field by field.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import java.util.List;

/**
 * 作业详情
 */
public class OnePersonWorkBean {

    /**
     * 作业提交ID
     */
    private String submitId;
    /**
     * 作业文字内容
     */
    private String workContent;
    /**
     * 作业视频URL
     */
    private String workVideo;
    /**
     * 作业录音URL
     */
    private String workAudio;
    /**
     * 作业图片URL组
     */
    private List<String> workImages;
    /**
     * 作业提交 时间
     */
    private String submitTime;
    /**
     * 是否已提醒 1-是 0-否
     */
    private String isInformed;
    /**
     *老师给的 星级
     */
    private String teacherStars;
    /**
     *学生自评的 星级
     */
    private String studentStars;
    /**
     *组ID
     */
    private String groupId;
    /**
     * 小组成员姓名
     */
    private List<String> groupStuNames;
    /**
     * 提交人姓名
     */
    private String submitName;

    /**
     * Allows an empty bean that the setters fill in later.
     */
    public OnePersonWorkBean(){}

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getWorkVideo() {
        return workVideo;
    }

    public void setWorkVideo(String workVideo) {
        this.workVideo = workVideo;
    }

    public String getWorkAudio() {
        return workAudio;
    }

    public void setWorkAudio(String workAudio) {
        this.workAudio = workAudio;
    }

    /**
     * Returns the stored list, not a copy, and may be null.
     */
    public List<String> getWorkImages() {
        return workImages;
    }

    public void setWorkImages(List<String> workImages) {
        this.workImages = workImages;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * Kept as the raw text code; "1".equals(getIsInformed()) tests it without failing on null.
     */
    public String getIsInformed() {
        return isInformed;
    }

    public void setIsInformed(String isInformed) {
        this.isInformed = isInformed;
    }

    /**
     * Stars arrive as text and must be parsed: Float.valueOf("3") gives 3.0, and parsing throws on
     * null or non-numeric text.
     */
    public String getTeacherStars() {
        return teacherStars;
    }

    public void setTeacherStars(String teacherStars) {
        this.teacherStars = teacherStars;
    }

    /**
     * Same parsing rule as getTeacherStars.
     */
    public String getStudentStars() {
        return studentStars;
    }

    public void setStudentStars(String studentStars) {
        this.studentStars = studentStars;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getGroupStuNames() {
        return groupStuNames;
    }

    public void setGroupStuNames(List<String> groupStuNames) {
        this.groupStuNames = groupStuNames;
    }

    public String getSubmitName() {
        return submitName;
    }

    public void setSubmitName(String submitName) {
        this.submitName = submitName;
    }
}
