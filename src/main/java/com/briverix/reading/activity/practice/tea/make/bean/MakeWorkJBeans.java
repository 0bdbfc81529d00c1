package com.briverix.reading.activity.practice.tea.make.bean;

import java.util.List;

/**
 * The whole homework as MakeWorkActivity posts it in the "json" field of the save request.
 * Files appear here by file name only; the files themselves follow as "file" parts.
 */
public class MakeWorkJBeans {

    /** 截止时间 yyyy-MM-dd; for groups the latest task end time */
    private String endTime;
    /** 作业对象 9603001 班级 / 9603002 分组 / 9603003 个人 */
    private Integer workSubject;
    /** 班级id */
    private List<String> classOrCourseId;
    /** 布置人id */
    private Integer createPersonId;
    private String workName;
    private String workDescrip;
    /** 作业模板文件 */
    private List<PracticeHomeworkFile> practiceHomeworkFiles;
    /** 作业提交形式 */
    private List<PracticeHomeworkForm> practiceHomeworkForms;
    /** 分组任务, group homework only */
    private List<PracticeTask> practiceTasks;
    /** 学生id, person homework only */
    private List<String> stuIds;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getWorkSubject() {
        return workSubject;
    }

    public void setWorkSubject(Integer workSubject) {
        this.workSubject = workSubject;
    }

    public List<String> getClassOrCourseId() {
        return classOrCourseId;
    }

    public void setClassOrCourseId(List<String> classOrCourseId) {
        this.classOrCourseId = classOrCourseId;
    }

    public Integer getCreatePersonId() {
        return createPersonId;
    }

    public void setCreatePersonId(Integer createPersonId) {
        this.createPersonId = createPersonId;
    }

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

    public List<PracticeHomeworkFile> getPracticeHomeworkFiles() {
        return practiceHomeworkFiles;
    }

    public void setPracticeHomeworkFiles(List<PracticeHomeworkFile> practiceHomeworkFiles) {
        this.practiceHomeworkFiles = practiceHomeworkFiles;
    }

    public List<PracticeHomeworkForm> getPracticeHomeworkForms() {
        return practiceHomeworkForms;
    }

    public void setPracticeHomeworkForms(List<PracticeHomeworkForm> practiceHomeworkForms) {
        this.practiceHomeworkForms = practiceHomeworkForms;
    }

    public List<PracticeTask> getPracticeTasks() {
        return practiceTasks;
    }

    public void setPracticeTasks(List<PracticeTask> practiceTasks) {
        this.practiceTasks = practiceTasks;
    }

    public List<String> getStuIds() {
        return stuIds;
    }

    public void setStuIds(List<String> stuIds) {
        this.stuIds = stuIds;
    }

}
