/*
 * Holds one reported student's name and the report reason as plain mutable strings, which
 * ReportPersonAdapter reads when binding a row.
 */
package com.briverix.reading.activity.practice.tea.report.bean;

public class ReportPersonBean {

    private String informStuName;   //学生姓名
    private String informReason;    //举报原因

    public String getInformStuName() {
        return informStuName;
    }

    public void setInformStuName(String informStuName) {
        this.informStuName = informStuName;
    }

    public String getInformReason() {
        return informReason;
    }

    public void setInformReason(String informReason) {
        this.informReason = informReason;
    }

}
