/*
 * Adds a list of GroupRankingBean entries as data to what CommonBean carries; the list may be
 * null.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class GroupRankingJBeans extends CommonBean{
    private List<GroupRankingBean> data;

    public List<GroupRankingBean> getData() {
        return data;
    }

    public void setData(List<GroupRankingBean> data) {
        this.data = data;
    }
}
