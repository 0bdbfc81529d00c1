/*
 * Adds one WorkReviewBean as data to what CommonBean carries, stored and returned without copying.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

//work 命题作业 的 批阅list
public class WorkReviewListJBeans extends CommonBean {
    private WorkReviewBean data;

    public WorkReviewBean getData() {
        return data;
    }

    public void setData(WorkReviewBean data) {
        this.data = data;
    }
}
