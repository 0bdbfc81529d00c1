package com.briverix.reading.activity.practice.tea.make.bean;

import com.briverix.reading.bean.CommonBean;
import java.util.List;

/**
 * The classes a teacher may give practice homework to.
 */
public class ClassJBeans extends CommonBean {

    private List<ClassBean> data;

    public List<ClassBean> getData() {
        return data;
    }

    public void setData(List<ClassBean> data) {
        this.data = data;
    }

}
