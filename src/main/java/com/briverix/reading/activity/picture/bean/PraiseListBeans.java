/*
 * Wraps a list of PraiseBean with a boolean last, extending CommonBean.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class PraiseListBeans extends CommonBean{
    public boolean last;
    public List<PraiseBean> data;
}
