package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.activity.practice.bean.PageJBeans;

/**
 * 老师端: 举报作业列表, one page.
 */
public class WarningWorkJBeans extends PageJBeans<WarningWorkBean> {
}
