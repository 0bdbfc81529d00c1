package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.activity.practice.bean.PageJBeans;

/**
 * 老师端: 我的作业列表, one page.
 */
public class WorkListJBeans extends PageJBeans<WorkBean> {
}
