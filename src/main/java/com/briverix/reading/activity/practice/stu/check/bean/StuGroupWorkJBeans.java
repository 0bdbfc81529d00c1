/*
 * Adds one StuGroupWorkBean as data to what CommonBean carries; it may be null.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

public class StuGroupWorkJBeans extends CommonBean {
    private StuGroupWorkBean data;

    public StuGroupWorkBean getData() {
        return data;
    }

    public void setData(StuGroupWorkBean data) {
        this.data = data;
    }
}
