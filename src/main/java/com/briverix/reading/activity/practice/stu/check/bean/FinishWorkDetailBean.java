package com.briverix.reading.activity.practice.stu.check.bean;

import java.util.List;

/**
 * 学生端: 我的已完成作业: the homework (homework*, workForms) and my submission (work*).
 */
public class FinishWorkDetailBean {

    private String workName;
    private String workDescrip;
    private String homeworkAudio;
    private String homeworkVideo;
    private List<String> homeworkImages;
    private List<String> workForms;
    private String endTime;
    private String teacherName;
    private String workContent;
    private String workAudio;
    private String workVideo;
    private List<String> workImages;
    /** 1 可以编辑 */
    private Integer canEdit;

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getWorkDescrip() {
        return workDescrip;
    }

    public void setWorkDescrip(String workDescrip) {
        this.workDescrip = workDescrip;
    }

    public String getHomeworkAudio() {
        return homeworkAudio;
    }

    public void setHomeworkAudio(String homeworkAudio) {
        this.homeworkAudio = homeworkAudio;
    }

    public String getHomeworkVideo() {
        return homeworkVideo;
    }

    public void setHomeworkVideo(String homeworkVideo) {
        this.homeworkVideo = homeworkVideo;
    }

    public List<String> getHomeworkImages() {
        return homeworkImages;
    }

    public void setHomeworkImages(List<String> homeworkImages) {
        this.homeworkImages = homeworkImages;
    }

    public List<String> getWorkForms() {
        return workForms;
    }

    public void setWorkForms(List<String> workForms) {
        this.workForms = workForms;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getWorkAudio() {
        return workAudio;
    }

    public void setWorkAudio(String workAudio) {
        this.workAudio = workAudio;
    }

    public String getWorkVideo() {
        return workVideo;
    }

    public void setWorkVideo(String workVideo) {
        this.workVideo = workVideo;
    }

    public List<String> getWorkImages() {
        return workImages;
    }

    public void setWorkImages(List<String> workImages) {
        this.workImages = workImages;
    }

    public Integer getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(Integer canEdit) {
        this.canEdit = canEdit;
    }

}
