/*
 * Body of the group member rating: the group, the rating person, the submission, and one
 * GroupMembersBean per student with the stars given.
 */
package com.briverix.reading.activity.practice.tea.check.bean;

import java.util.List;

/**
 * 组成员评分: posted as the "json" field.
 */
public class EvaluateGroupMembersJson {

    private String groupId;
    /** 评分老师 */
    private String personId;
    private String submitId;
    /**
     * The list is stored by reference, so entries changed after setStuList still go out with this
     * object.
     */
    private List<GroupMembersBean> stuList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getSubmitId() {
        return submitId;
    }

    public void setSubmitId(String submitId) {
        this.submitId = submitId;
    }

    public List<GroupMembersBean> getStuList() {
        return stuList;
    }

    public void setStuList(List<GroupMembersBean> stuList) {
        this.stuList = stuList;
    }

}
