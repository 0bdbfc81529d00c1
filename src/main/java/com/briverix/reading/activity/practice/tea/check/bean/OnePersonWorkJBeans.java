/*
 * Adds a single OnePersonWorkBean as data to CommonBean; getData returns null if data was never
 * set.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.bean.CommonBean;

public class OnePersonWorkJBeans extends CommonBean {

    private OnePersonWorkBean data;

    public OnePersonWorkBean getData() {
        return data;
    }

    public void setData(OnePersonWorkBean data) {
        this.data = data;
    }
}
