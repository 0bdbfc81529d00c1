/*
 * Adds one ClassWorkDetailBean as data to what CommonBean carries, stored and returned without
 * copying.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

public class ClassWorkDetailJBeans extends CommonBean {
    private ClassWorkDetailBean data;

    public ClassWorkDetailBean getData() {
        return data;
    }

    public void setData(ClassWorkDetailBean data) {
        this.data = data;
    }
}
