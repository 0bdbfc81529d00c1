/*
 * Teacher's view of a class or person homework: WorkBoardBean's fields, one ClassWorkStudentBean
 * per submission, and the finished and total counts.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.activity.practice.bean.WorkBoardBean;
import java.util.List;

/**
 * 按班级/个人布置的作业详情: the blackboard and the students' submissions.
 */
public class ClassWorkBean extends WorkBoardBean {

    private List<ClassWorkStudentBean> workSubmitList;
    /**
     * Both counts are text; parse them before computing a ratio, for example "12" of "30" gives
     * 12/30.
     */
    private String workFinishCount;
    private String workCount;

    public List<ClassWorkStudentBean> getWorkSubmitList() {
        return workSubmitList;
    }

    public void setWorkSubmitList(List<ClassWorkStudentBean> workSubmitList) {
        this.workSubmitList = workSubmitList;
    }

    public String getWorkFinishCount() {
        return workFinishCount;
    }

    public void setWorkFinishCount(String workFinishCount) {
        this.workFinishCount = workFinishCount;
    }

    public String getWorkCount() {
        return workCount;
    }

    public void setWorkCount(String workCount) {
        this.workCount = workCount;
    }

}
