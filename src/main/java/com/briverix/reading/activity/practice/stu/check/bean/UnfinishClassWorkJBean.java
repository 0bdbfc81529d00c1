/*
 * Adds one UnfinishClassWorkBean as data to what CommonBean carries, stored and returned without
 * copying.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

public class UnfinishClassWorkJBean extends CommonBean {
    private UnfinishClassWorkBean data;

    public UnfinishClassWorkBean getData() {
        return data;
    }

    public void setData(UnfinishClassWorkBean data) {
        this.data = data;
    }
}
