/*
 * Adds a single GroupTaskDetailBean as data to CommonBean; getData returns null if data was never
 * set.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.bean.CommonBean;

/**
 * 作业详情
 */
public class GroupTaskDetailJBeans extends CommonBean {

    private GroupTaskDetailBean data;

    public GroupTaskDetailBean getData() {
        return data;
    }

    public void setData(GroupTaskDetailBean data) {
        this.data = data;
    }
}
