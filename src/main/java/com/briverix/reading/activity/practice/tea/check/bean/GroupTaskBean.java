/*
 * Teacher's view of a group task: TaskBoardBean's fields plus one GroupsBean per group submission.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.activity.practice.bean.TaskBoardBean;
import java.util.List;

/**
 * 分组任务详情: the task and each group's submission.
 */
public class GroupTaskBean extends TaskBoardBean {

    private List<GroupsBean> taskSubmitList;

    public List<GroupsBean> getTaskSubmitList() {
        return taskSubmitList;
    }

    public void setTaskSubmitList(List<GroupsBean> taskSubmitList) {
        this.taskSubmitList = taskSubmitList;
    }

}
