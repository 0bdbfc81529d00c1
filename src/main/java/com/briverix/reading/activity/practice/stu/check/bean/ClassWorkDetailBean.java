/*
 * Holds one submitted class work: submit id, text content, audio and video values, submission
 * time, a list of image entries, and teacher and student star values. Each field has a plain
 * getter and setter with no parsing, checks or defaults, so any field may be null.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import java.util.List;

public class ClassWorkDetailBean {
    private String submitId;

    private String workContent;

    private String workAudio;

    private String workVideo;

    private String submitTime;

    /**
     * The setter keeps the given list reference and the getter returns it, so edits made through
     * either side are shared.
     */
    private List<String> submitImages;

    /**
     * Stars are kept as text; a caller that needs a number must parse it.
     */
    private String teacherStars;

    private String studentStars;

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

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public List<String> getSubmitImages() {
        return submitImages;
    }

    public void setSubmitImages(List<String> submitImages) {
        this.submitImages = submitImages;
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
}
