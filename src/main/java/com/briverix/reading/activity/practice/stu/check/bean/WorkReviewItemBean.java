/*
 * One review of a homework: who wrote it, with name and avatar path, when, what it says, its stars
 * and whether it is the viewer's own.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

/**
 * 作业评价 子项
 */
public class WorkReviewItemBean {

    private String evaluateId;
    private String name;
    /** 头像URL */
    private String photoPath;
    /**
     * The time is passed through as text; no format is parsed or checked here.
     */
    private String evaluateTime;
    private String evaluateContent;
    /** 1..5 as text */
    private String evaluateStar;
    /** "1" 我的评价 */
    private String isMine;

    public String getEvaluateId() {
        return evaluateId;
    }

    public void setEvaluateId(String evaluateId) {
        this.evaluateId = evaluateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getEvaluateTime() {
        return evaluateTime;
    }

    public void setEvaluateTime(String evaluateTime) {
        this.evaluateTime = evaluateTime;
    }

    public String getEvaluateContent() {
        return evaluateContent;
    }

    public void setEvaluateContent(String evaluateContent) {
        this.evaluateContent = evaluateContent;
    }

    /**
     * Stars come as text, so a caller that needs a number must parse it, for example "4" to 4, and
     * must handle null or empty input.
     */
    public String getEvaluateStar() {
        return evaluateStar;
    }

    public void setEvaluateStar(String evaluateStar) {
        this.evaluateStar = evaluateStar;
    }

    /**
     * Compare with "1".equals(getIsMine()) so a null value reads as not mine instead of throwing.
     */
    public String getIsMine() {
        return isMine;
    }

    public void setIsMine(String isMine) {
        this.isMine = isMine;
    }

}
