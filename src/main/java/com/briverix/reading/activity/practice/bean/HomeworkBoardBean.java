/*
 * Holds one homework's detail for the student side. Each field has a plain getter and setter, and
 * nothing is checked or converted.
 */
package com.briverix.reading.activity.practice.bean;

import java.util.List;

/**
 * 学生端: a finished homework as the detail replies give it: what the teacher set (homework*,
 * workForms), the deadline and the teacher.
 */
public class HomeworkBoardBean {

    private String workName;
    private String workDescrip;
    /**
     * Audio and video are each a single string, while images come as a list.
     */
    private String homeworkAudio;
    private String homeworkVideo;
    /**
     * The getter and setter pass this list itself, not a copy, so a change made through a
     * reference the bean handed out shows in the bean.
     */
    private List<String> homeworkImages;
    private List<String> workForms;
    /**
     * Kept as the text of the reply; nothing here parses or formats it.
     */
    private String endTime;
    private String teacherName;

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

}
