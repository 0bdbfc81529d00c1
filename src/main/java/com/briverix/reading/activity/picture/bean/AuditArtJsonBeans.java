/*
 * Pairs a list of AuditArtBean with a boolean last, extending CommonBean.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class AuditArtJsonBeans extends CommonBean {

    public boolean last;
    public List<AuditArtBean> data;
}
