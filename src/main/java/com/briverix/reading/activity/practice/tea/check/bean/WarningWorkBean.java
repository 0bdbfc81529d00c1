/*
 * Holds one entry of a student's message record: the reminder state, submission and homework ids,
 * homework name, submit time, count of parents reminded, submitter name and subject code. Unlike
 * the other beans here, the state and subject are boxed Integers. They can therefore be null, and
 * unboxing a missing value into an int throws.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

/**
 * 特定学生的消息记录
 */
public class WarningWorkBean {
  /**
   * 0,未
   * 1,已
   */
    private Integer informState;
    /**
     *  提交ID
     */
    private String submitId;
    /**
     *  作业ID
     */
    private String workId;
    /**
     *作业名称
     */
    private String workName;
    /**
     *作业提交时间
     */
    private String submitTime;
    /**
     *  已提醒家长人数
     */
    private String informCount;
    /**
     *  提交人姓名
     */
    private String submitName;

    /**
     *作业科目  0 整体  1语文  2数学
     * 3 话题作文  4图画作文  5口头作文
     */
    private Integer workSubject;

    /**
     * Lets the bean be built empty and then filled by its setters.
     */
    public WarningWorkBean(){}


    public Integer getWorkSubject() {
        return workSubject;
    }

    public void setWorkSubject(Integer workSubject) {
        this.workSubject = workSubject;
    }

    public Integer getInformState() {
        return informState;
    }

    public void setInformState(Integer informState) {
        this.informState = informState;
    }

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * The count is a String, so any sum or comparison needs Integer.parseInt first, which throws
     * on null or non-numeric text.
     */
    public String getInformCount() {
        return informCount;
    }

    public void setInformCount(String informCount) {
        this.informCount = informCount;
    }

    public String getSubmitName() {
        return submitName;
    }

    public void setSubmitName(String submitName) {
        this.submitName = submitName;
    }
}
