/*
 * Holds a submission's detail: the id, text content, video and audio URLs, image URL list, submit
 * time, reminder flag, group id, group member names and submitter name. It also holds the names of
 * reminded students and a ReportPersonBean list for the reminded parents. Compared with
 * GroupTaskDetailBean, it has no star ratings and adds these two reminder lists. Values are stored
 * and returned as given through plain setters and getters.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.activity.practice.tea.report.bean.ReportPersonBean;

import java.util.List;

/**
 * 作业详情
 */
public class WarningWorkDetailBean {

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
     * 被提醒的学生 姓名
     */
    private List<String> informStuNames;
    /**
     * 被提醒的家长
     */
    private List<ReportPersonBean> informs;

    public WarningWorkDetailBean(){}

    /**
     * Returns the stored list itself, not a copy; it is null when no parents were set, so check
     * before iterating.
     */
    public List<ReportPersonBean> getInforms() {
        return informs;
    }

    public void setInforms(List<ReportPersonBean> informs) {
        this.informs = informs;
    }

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
     * Returned by reference and may be null.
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
     * Raw code text; "1".equals(getIsInformed()) tests it and tolerates null.
     */
    public String getIsInformed() {
        return isInformed;
    }

    public void setIsInformed(String isInformed) {
        this.isInformed = isInformed;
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

    /**
     * Same reference rule as getInforms. This list and getInforms are separate fields, so nothing
     * keeps their sizes or order in step.
     */
    public List<String> getInformStuNames() {
        return informStuNames;
    }

    public void setInformStuNames(List<String> informStuNames) {
        this.informStuNames = informStuNames;
    }
}
