/*
 * Group homework detail for a student: WorkBoardBean's fields plus the name and id of the task
 * given to the student's group and that group's id, all as text.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.activity.practice.bean.WorkBoardBean;

/**
 * 学生端: 分组作业详情, with the task of my group.
 */
public class StuGroupWorkBean extends WorkBoardBean {

    private String taskName;
    private String taskId;
    private String groupId;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
