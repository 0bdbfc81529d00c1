/*
 * Adds one FinishWorkDetailBean as data to what CommonBean carries, stored and returned without
 * copying.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

public class FinishWorkDetailJBeans extends CommonBean {
    private FinishWorkDetailBean data;

    public FinishWorkDetailBean getData() {
        return data;
    }

    public void setData(FinishWorkDetailBean data) {
        this.data = data;
    }
}
