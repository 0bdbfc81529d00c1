/*
 * Adds a GroupWorkBean data field to CommonBean; getData returns null if it was never set.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.bean.CommonBean;

public class WorkByGroupJBeans extends CommonBean {
    private GroupWorkBean data;

    public GroupWorkBean getData() {
        return data;
    }

    public void setData(GroupWorkBean data) {
        this.data = data;
    }
}
