package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.activity.practice.bean.WorkBoardBean;

/**
 * 学生端: 班级/个人作业详情 (the blackboard).
 */
public class UnfinishClassWorkBean extends WorkBoardBean {
}
