/*
 * Holds a practice homework's detail. Each field has a plain getter and setter, and nothing is
 * validated or converted, so values read back exactly as they were set.
 */
package com.briverix.reading.activity.practice.bean;

import java.util.List;

/**
 * The blackboard of a practice homework as the detail replies give it: what the teacher set
 * (name, description, audio, video, images, the forms to hand in), the deadline and the teacher.
 */
public class WorkBoardBean {

    private String workName;
    /**
     * Kept as one string, as sent.
     */
    private String workDescrip;
    /** 录音URL */
    private String workAudio;
    /** 视频URL */
    private String workVideo;
    /** 图片URL */
    private List<String> workImages;
    /** 提交形式 9605001..9605004 */
    private List<String> workSubmitForm;
    /**
     * The deadline stays text; comparing or showing it is up to the caller.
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

    /**
     * Returns the stored list itself, not a copy, so a caller adding or removing entries changes
     * this bean.
     */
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

}
