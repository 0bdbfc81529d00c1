/*
 * Holds one group task together with the group's submission for it. Fields named task... describe
 * the task: name, description, forms, video, audio, images and create time. workContent,
 * workAudio, workVideo, submitImages, submitTime and submitName describe the submission. Teacher
 * and student stars, teacher name, group member names, groupId, end time and canEdit complete it.
 * Every accessor is a plain field read or write with no parsing, checks or copying, so any field
 * may be null and lists are shared with whoever set them.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import java.util.List;

public class GroupWorkTaskFinishDetailBean {

    private String taskId;

    private String taskName;

    private String taskDescrip;

    /**
     * This list, taskImages, groupStuNames and submitImages are all stored by reference, so
     * editing a returned list edits the bean's own list.
     */
    private List<String> taskForms;

    private String taskVideo;

    private String taskAudio;

    private List<String> taskImages;

    /**
     * This time, submitTime and endTime are plain text in whatever format the setter received,
     * with no date parsing.
     */
    private String createTime;

    /**
     * Star values are text; a caller that needs a number must parse them, and null or non-numeric
     * text fails such parsing.
     */
    private String teacherStars;

    private String studentStars;

    private String teacherName;

    private String workContent;

    /**
     * submitId sits beside taskId, so one bean names both the task and the submission.
     */
    private String submitId;

    private String groupId;

    private String workAudio;

    private String workVideo;

    /**
     * May be null or empty; nothing in this class guards either case.
     */
    private List<String> groupStuNames;

    private List<String> submitImages;

    private String submitTime;

    private String submitName;
    private String endTime;
    /**
     * This is a boxed Integer, so it can be null, and unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer canEdit;//是否可以编辑作业

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public List<String> getTaskForms() {
        return taskForms;
    }

    public void setTaskForms(List<String> taskForms) {
        this.taskForms = taskForms;
    }

    public String getTaskVideo() {
        return taskVideo;
    }

    public void setTaskVideo(String taskVideo) {
        this.taskVideo = taskVideo;
    }

    public String getTaskAudio() {
        return taskAudio;
    }

    public void setTaskAudio(String taskAudio) {
        this.taskAudio = taskAudio;
    }

    public List<String> getTaskImages() {
        return taskImages;
    }

    public void setTaskImages(List<String> taskImages) {
        this.taskImages = taskImages;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTeacherStars() {
        return teacherStars;
    }

    public void setTeacherStars(String teacherStars) {
        this.teacherStars = teacherStars;
    }

    public String getStudentStars() {
        return studentStars;
    }

    public void setStudentStars(String studentStars) {
        this.studentStars = studentStars;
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

    public String getGroupId() {
        return groupId;
    }

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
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

    public List<String> getGroupStuNames() {
        return groupStuNames;
    }

    public void setGroupStuNames(List<String> groupStuNames) {
        this.groupStuNames = groupStuNames;
    }

    public List<String> getSubmitImages() {
        return submitImages;
    }

    public void setSubmitImages(List<String> submitImages) {
        this.submitImages = submitImages;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getSubmitName() {
        return submitName;
    }

    public void setSubmitName(String submitName) {
        this.submitName = submitName;
    }

    public Integer getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(Integer canEdit) {
        this.canEdit = canEdit;
    }
}
