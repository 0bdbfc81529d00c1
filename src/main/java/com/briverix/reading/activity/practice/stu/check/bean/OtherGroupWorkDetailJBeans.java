/*
 * Adds one OtherGroupWorkDetailBean as data to what CommonBean carries, stored and returned
 * without copying.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

public class OtherGroupWorkDetailJBeans extends CommonBean {
    private OtherGroupWorkDetailBean data;

    public OtherGroupWorkDetailBean getData() {
        return data;
    }

    public void setData(OtherGroupWorkDetailBean data) {
        this.data = data;
    }
}
