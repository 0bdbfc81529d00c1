/*
 * Adds a single WarningWorkDetailBean as data to CommonBean; getData returns null if data was
 * never set.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.bean.CommonBean;

/**
 * 作业详情
 */
public class WarningWorkDetailJBeans extends CommonBean {

    private WarningWorkDetailBean data;

    public WarningWorkDetailBean getData() {
        return data;
    }

    public void setData(WarningWorkDetailBean data) {
        this.data = data;
    }
}
