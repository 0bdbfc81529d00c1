/*
 * Adds one GroupWorkFinishBean as data to what CommonBean carries, stored and returned without
 * copying.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

public class GroupWorkFinishDetailJBeans extends CommonBean {
    private GroupWorkFinishBean data;

    public GroupWorkFinishBean getData() {
        return data;
    }

    public void setData(GroupWorkFinishBean data) {
        this.data = data;
    }
}
