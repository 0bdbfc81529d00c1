/*
 * Adds a list of ClassmateWorkBean entries as data to what CommonBean carries; the list may be
 * null.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class ClassmateWorkListJBeans extends CommonBean {

    private List<ClassmateWorkBean> data;

    public List<ClassmateWorkBean> getData() {
        return data;
    }

    public void setData(List<ClassmateWorkBean> data) {
        this.data = data;
    }
}
