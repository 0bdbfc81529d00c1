/*
 * Adds a data field holding a list of GroupMembersBean to CommonBean; getData returns null if data
 * was never set.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class EvaluateGroupMembersJBeans extends CommonBean {
    private List<GroupMembersBean> data;

    public List<GroupMembersBean> getData() {
        return data;
    }

    public void setData(List<GroupMembersBean> data) {
        this.data = data;
    }
}
