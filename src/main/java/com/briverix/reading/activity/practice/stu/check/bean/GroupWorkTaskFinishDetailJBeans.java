/*
 * Adds one GroupWorkTaskFinishDetailBean as data to what CommonBean carries; it may be null.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

public class GroupWorkTaskFinishDetailJBeans extends CommonBean {
    private GroupWorkTaskFinishDetailBean data;

    public GroupWorkTaskFinishDetailBean getData() {
        return data;
    }

    public void setData(GroupWorkTaskFinishDetailBean data) {
        this.data = data;
    }
}
