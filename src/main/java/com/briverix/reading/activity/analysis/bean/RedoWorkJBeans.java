/*
 * Wraps a list of RedoWorkBean records under content, on top of whatever the shared CommonBean
 * base carries.
 */
package com.briverix.reading.activity.analysis.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class RedoWorkJBeans extends CommonBean {

    private List<RedoWorkBean> content;

    public List<RedoWorkBean> getContent() {
        return content;
    }

    public void setContent(List<RedoWorkBean> content) {
        this.content = content;
    }
}
