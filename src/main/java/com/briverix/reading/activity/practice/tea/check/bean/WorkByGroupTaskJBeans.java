/*
 * Adds a GroupTaskBean data field to CommonBean; getData returns null if it was never set.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.bean.CommonBean;

public class WorkByGroupTaskJBeans extends CommonBean {
    private GroupTaskBean data;

    public GroupTaskBean getData() {
        return data;
    }

    public void setData(GroupTaskBean data) {
        this.data = data;
    }
}
