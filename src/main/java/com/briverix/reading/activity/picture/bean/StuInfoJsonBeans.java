/*
 * Carries a single StuInfoBean as data on top of CommonBean.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

public class StuInfoJsonBeans extends CommonBean {

   public StuInfoBean data;
}
