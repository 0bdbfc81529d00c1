/*
 * Adds a ClassWorkBean data field to CommonBean; getData returns null if it was never set.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.bean.CommonBean;

public class WorkByClassJBeans extends CommonBean {
    private ClassWorkBean data;

    public ClassWorkBean getData() {
        return data;
    }

    public void setData(ClassWorkBean data) {
        this.data = data;
    }
}
