package com.briverix.reading.activity.practice.stu.check.bean;

/**
 * 学生端: 已完成作业 子项
 */
public class FinishedWorkBean {

    private String workId;
    private String submitId;
    private int workSubject;
    private String workName;
    private String endTime;
    private String createTime;
    /** 被举报 "1" / "0" */
    private String isInformed;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public int getWorkSubject() {
        return workSubject;
    }

    public void setWorkSubject(int workSubject) {
        this.workSubject = workSubject;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsInformed() {
        return isInformed;
    }

    public void setIsInformed(String isInformed) {
        this.isInformed = isInformed;
    }

}
