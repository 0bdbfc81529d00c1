/*
 * One row of the teacher's homework list: WorkRowBean's fields plus the finished and total counts
 * and the class or course name.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.activity.practice.bean.WorkRowBean;
/**
 * 老师端: 我的作业列表 子项
 */
public class WorkBean extends WorkRowBean {

    /** 完成人数(组数) */
    private String workFinishCount;
    /** 总人数(组数) */
    private String workCount;
    /**
     * The name is shown as given; the counts above are text, so parse them before comparing, for
     * example "8" of "8".
     */
    private String classOrCourseName;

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

    public String getClassOrCourseName() {
        return classOrCourseName;
    }

    public void setClassOrCourseName(String classOrCourseName) {
        this.classOrCourseName = classOrCourseName;
    }

}
