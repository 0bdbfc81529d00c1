/*
 * A row of the student's unfinished homework: WorkRowBean's fields plus the student's own
 * submission id.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.activity.practice.bean.WorkRowBean;
/**
 * 学生端: 未完成作业 子项
 */
public class UnfinishWorkBean extends WorkRowBean {

    /** 我的提交id (class/person work) */
    private String submitId;

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

}
