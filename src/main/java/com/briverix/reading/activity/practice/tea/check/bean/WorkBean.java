package com.briverix.reading.activity.practice.tea.check.bean;

/**
 * 老师端: 我的作业列表 子项
 */
public class WorkBean {

    private String workId;
    /** 作业对象 9603001 班级 / 9603002 分组 / 9603003 个人 */
    private int workSubject;
    private String workName;
    /** 完成人数(组数) */
    private String workFinishCount;
    /** 总人数(组数) */
    private String workCount;
    /** 布置时间, also the paging cursor */
    private String createTime;
    private String endTime;
    private String classOrCourseName;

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

    public String getWorkFinishCount() {
        return workFinishCount;
    }

    public void setWorkFinishCount(String workFinishCount) {
        this.workFinishCount = workFinishCount;
    }

    public String getWorkCount() {
        return workCount;
    }

    public void setWorkCount(String workCount) {
        this.workCount = workCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getClassOrCourseName() {
        return classOrCourseName;
    }

    public void setClassOrCourseName(String classOrCourseName) {
        this.classOrCourseName = classOrCourseName;
    }

}
