/*
 * Holds one homework list row. Each field has a plain getter and setter, and nothing is checked or
 * converted.
 */
package com.briverix.reading.activity.practice.bean;

/**
 * One row of a practice homework list (student's unfinished and finished, teacher's own).
 */
public class WorkRowBean {

    private String workId;
    /** 9603001 班级 / 9603002 分组 / 9603003 个人 */
    private int workSubject;
    private String workName;
    private String endTime;
    /** 布置时间, also the paging cursor */
    private String createTime;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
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

    /**
     * Returned exactly as the reply gave it, as text.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
