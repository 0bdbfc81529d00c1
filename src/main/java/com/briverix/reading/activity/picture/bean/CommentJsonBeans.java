/*
 * Wraps a list of CommentBean with a boolean last, extending CommonBean.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class CommentJsonBeans extends CommonBean{

    public List<CommentBean> data;
    public boolean last;
}
