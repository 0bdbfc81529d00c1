/*
 * Teacher's view of a group homework: WorkBoardBean's fields plus its tasks, each a
 * GroupWorkTaskBean with its own counts.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.activity.practice.bean.WorkBoardBean;
import java.util.List;

/**
 * 分组作业详情: the blackboard and its tasks.
 */
public class GroupWorkBean extends WorkBoardBean {

    private List<GroupWorkTaskBean> taskList;

    public List<GroupWorkTaskBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<GroupWorkTaskBean> taskList) {
        this.taskList = taskList;
    }

}
