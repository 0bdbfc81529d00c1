/*
 * One task of a group homework: its id, its name, and how many of its groups finished out of how
 * many, all as text.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

/**
 * 分组作业的一个任务: how many of its groups have handed in.
 */
public class GroupWorkTaskBean {

    private String taskId;
    private String taskName;
    /**
     * Counts are text; to show progress, parse both, for example "3" and "5" for 3 of 5 groups,
     * and allow for null.
     */
    private String taskFinishCount;
    private String taskCount;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskFinishCount() {
        return taskFinishCount;
    }

    public void setTaskFinishCount(String taskFinishCount) {
        this.taskFinishCount = taskFinishCount;
    }

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
    }

}
