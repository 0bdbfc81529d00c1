/*
 * Wraps a list of CommentAndPraiseBean with a boolean last, extending CommonBean.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class CommentAndPraiseJsonBeans extends CommonBean{

    public boolean last;
    public List<CommentAndPraiseBean> data;
}
