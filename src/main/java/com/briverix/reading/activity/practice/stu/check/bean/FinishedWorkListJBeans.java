package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.activity.practice.bean.PageJBeans;

/**
 * 学生端: 已完成作业列表, one page.
 */
public class FinishedWorkListJBeans extends PageJBeans<FinishedWorkBean> {
}
