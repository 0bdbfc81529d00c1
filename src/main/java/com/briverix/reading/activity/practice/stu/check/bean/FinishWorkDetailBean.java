/*
 * Carries a finished homework as the student sees it: the homework fields come from
 * HomeworkBoardBean, and the student's own submission adds text, an audio value, a video value and
 * a list of images, plus an edit flag. It has plain getters and setters only, and nothing is
 * checked here.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.activity.practice.bean.HomeworkBoardBean;
import java.util.List;

/**
 * 学生端: 我的已完成作业: the homework (homework*, workForms) and my submission (work*).
 */
public class FinishWorkDetailBean extends HomeworkBoardBean {

    private String workContent;
    private String workAudio;
    private String workVideo;
    /**
     * The image list is stored and returned by reference, so changes a caller makes to it show
     * through this bean.
     */
    private List<String> workImages;
    /** 1 可以编辑 */
    private Integer canEdit;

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

    /**
     * Boxed Integer, so it is null when never set; unboxing a null value, as in getCanEdit() == 1,
     * throws NullPointerException.
     */
    public Integer getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(Integer canEdit) {
        this.canEdit = canEdit;
    }

}
