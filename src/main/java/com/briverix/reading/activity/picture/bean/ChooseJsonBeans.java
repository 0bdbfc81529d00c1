/*
 * Carries a list of ChooseBean as data on top of CommonBean.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class ChooseJsonBeans extends CommonBean {
    public List<ChooseBean> data;
}
