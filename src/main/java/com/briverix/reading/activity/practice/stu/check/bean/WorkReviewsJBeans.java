package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;

//work 命题作业 新增批阅数据
public class WorkReviewsJBeans extends CommonBean {
}
