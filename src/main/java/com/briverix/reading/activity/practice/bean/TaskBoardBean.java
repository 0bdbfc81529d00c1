/*
 * Holds one group task's detail. Each field has a plain getter and setter, and nothing is checked,
 * converted or defaulted.
 */
package com.briverix.reading.activity.practice.bean;

import java.util.List;

/**
 * The blackboard of one group task as the detail replies give it: what the teacher set (name,
 * description, audio, video, images, the forms to hand in), the deadline and the teacher.
 */
public class TaskBoardBean {

    private String taskName;
    private String taskDescrip;
    private String taskAudio;
    /**
     * Audio and video are each one string, while images and submit forms are lists.
     */
    private String taskVideo;
    /**
     * The getter and setter pass the list itself rather than a copy, so edits made through the
     * returned list change the bean too.
     */
    private List<String> taskImages;
    private List<String> taskSubmitForm;
    /**
     * Stays the reply's text; no parsing or time zone handling happens here.
     */
    private String endTime;
    private String teacherName;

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

}
