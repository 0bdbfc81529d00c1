/*
 * A finished group homework for the student: HomeworkBoardBean's fields plus one
 * GroupWorkFinishDetailListBean per group submission.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.activity.practice.bean.HomeworkBoardBean;
import java.util.List;

/**
 * 学生端: 已完成的分组作业 and every group's submission.
 */
public class GroupWorkFinishBean extends HomeworkBoardBean {

    /**
     * Stored by reference and null until set.
     */
    private List<GroupWorkFinishDetailListBean> workSubmitList;

    public List<GroupWorkFinishDetailListBean> getWorkSubmitList() {
        return workSubmitList;
    }

    public void setWorkSubmitList(List<GroupWorkFinishDetailListBean> workSubmitList) {
        this.workSubmitList = workSubmitList;
    }

}
