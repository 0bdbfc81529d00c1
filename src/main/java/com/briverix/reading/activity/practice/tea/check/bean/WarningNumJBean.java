/*
 * Response carrying the count of reported homework as text in data, on top of CommonBean's fields.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.bean.CommonBean;

/**
 * 老师端: 举报作业数量, as text in data.
 */
public class WarningNumJBean extends CommonBean {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
