/*
 * Wraps a list of RankAllBean with a boolean last, extending CommonBean.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class RankMoreJsonBeans extends CommonBean {

    public boolean last;
    public List<RankAllBean> data;
}
