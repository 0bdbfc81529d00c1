/*
 * One row of the group ranking: a group name and its total stars, both kept as text.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

/**
 * 分组排名 子项
 */
public class GroupRankingBean {

    private String groupName;
    /** 总星数 */
    private String allStar;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returned as text, so callers must parse it before sorting or adding stars numerically.
     */
    public String getAllStar() {
        return allStar;
    }

    public void setAllStar(String allStar) {
        this.allStar = allStar;
    }

}
