package com.briverix.reading.activity.practice.stu.check.bean;

/**
 * 学生端: 已完成作业 子项: the fields of an UnfinishWorkBean row and whether it was reported.
 */
public class FinishedWorkBean extends UnfinishWorkBean {

    /** 被举报 "1" / "0" */
    private String isInformed;

    public String getIsInformed() {
        return isInformed;
    }

    public void setIsInformed(String isInformed) {
        this.isInformed = isInformed;
    }

}
