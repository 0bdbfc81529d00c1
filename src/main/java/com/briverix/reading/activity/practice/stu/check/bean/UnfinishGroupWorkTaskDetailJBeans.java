/*
 * Adds one UnfinishGroupWorkTaskBean as data to what CommonBean carries, stored and returned
 * without copying.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

public class UnfinishGroupWorkTaskDetailJBeans extends CommonBean {
    private UnfinishGroupWorkTaskBean data;

    public UnfinishGroupWorkTaskBean getData() {
        return data;
    }

    public void setData(UnfinishGroupWorkTaskBean data) {
        this.data = data;
    }
}
