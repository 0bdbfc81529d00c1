/*
 * Adds a list of OtherGroupWorkBean entries as data to what CommonBean carries; the list may be
 * null.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class OtherGroupWorkJBeans extends CommonBean {
    private List<OtherGroupWorkBean> data;

    public List<OtherGroupWorkBean> getData() {
        return data;
    }

    public void setData(List<OtherGroupWorkBean> data) {
        this.data = data;
    }
}
