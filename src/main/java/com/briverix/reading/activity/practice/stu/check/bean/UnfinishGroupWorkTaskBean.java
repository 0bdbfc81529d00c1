package com.briverix.reading.activity.practice.stu.check.bean;

import java.util.List;

/**
 * 学生端: 我组的任务详情, with the submission id of my group.
 */
public class UnfinishGroupWorkTaskBean {

    private String submitId;
    private String taskName;
    private String taskDescrip;
    private String taskAudio;
    private String taskVideo;
    private List<String> taskImages;
    private List<String> taskSubmitForm;
    private String endTime;
    private String teacherName;
    private List<String> groupStuNames;
    /** 我的小组 */
    private String groupId;

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskDescrip() {
        return taskDescrip;
    }

    public void setTaskDescrip(String taskDescrip) {
        this.taskDescrip = taskDescrip;
    }

    public String getTaskAudio() {
        return taskAudio;
    }

    public void setTaskAudio(String taskAudio) {
        this.taskAudio = taskAudio;
    }

    public String getTaskVideo() {
        return taskVideo;
    }

    public void setTaskVideo(String taskVideo) {
        this.taskVideo = taskVideo;
    }

    public List<String> getTaskImages() {
        return taskImages;
    }

    public void setTaskImages(List<String> taskImages) {
        this.taskImages = taskImages;
    }

    public List<String> getTaskSubmitForm() {
        return taskSubmitForm;
    }

    public void setTaskSubmitForm(List<String> taskSubmitForm) {
        this.taskSubmitForm = taskSubmitForm;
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

    public List<String> getGroupStuNames() {
        return groupStuNames;
    }

    public void setGroupStuNames(List<String> groupStuNames) {
        this.groupStuNames = groupStuNames;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
