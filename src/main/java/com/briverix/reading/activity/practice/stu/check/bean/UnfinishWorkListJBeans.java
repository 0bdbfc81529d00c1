package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.activity.practice.bean.PageJBeans;

/**
 * 学生端: 未完成作业列表, one page.
 */
public class UnfinishWorkListJBeans extends PageJBeans<UnfinishWorkBean> {
}
