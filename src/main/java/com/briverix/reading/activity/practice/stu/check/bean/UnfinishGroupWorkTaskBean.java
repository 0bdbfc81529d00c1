/*
 * A group task still open for the student: TaskBoardBean's fields plus the group's submission id,
 * its members' names and the group id.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.activity.practice.bean.TaskBoardBean;
import java.util.List;

/**
 * 学生端: 我组的任务详情, with the submission id of my group.
 */
public class UnfinishGroupWorkTaskBean extends TaskBoardBean {

    private String submitId;
    /**
     * Names are plain strings with no matching ids, and the list is kept by reference.
     */
    private List<String> groupStuNames;
    /** 我的小组 */
    private String groupId;

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public List<String> getGroupStuNames() {
        return groupStuNames;
    }

    public void setGroupStuNames(List<String> groupStuNames) {
        this.groupStuNames = groupStuNames;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
