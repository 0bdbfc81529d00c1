package com.briverix.reading.activity.practice.tea.check.bean;

/**
 * 组成员评分: one member and the stars the teacher gives.
 * The same objects are sent back in EvaluateGroupMembersJson.stuList, so they keep the student id.
 */
public class GroupMembersBean {

    private String studentId;
    private String studentName;
    /** 1..5 as text; empty until rated */
    private String evaluateStar;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getEvaluateStar() {
        return evaluateStar;
    }

    public void setEvaluateStar(String evaluateStar) {
        this.evaluateStar = evaluateStar;
    }

}
