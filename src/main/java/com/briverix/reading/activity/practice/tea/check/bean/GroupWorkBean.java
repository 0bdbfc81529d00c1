package com.briverix.reading.activity.practice.tea.check.bean;

import java.util.List;

/**
 * 分组作业详情: the blackboard and its tasks.
 */
public class GroupWorkBean {

    private String workName;
    private String workDescrip;
    private String workAudio;
    private String workVideo;
    private List<String> workImages;
    private List<String> workSubmitForm;
    private String endTime;
    private String teacherName;
    private List<GroupWorkTaskBean> taskList;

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

    public List<String> getWorkSubmitForm() {
        return workSubmitForm;
    }

    public void setWorkSubmitForm(List<String> workSubmitForm) {
        this.workSubmitForm = workSubmitForm;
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

    public List<GroupWorkTaskBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<GroupWorkTaskBean> taskList) {
        this.taskList = taskList;
    }

}
