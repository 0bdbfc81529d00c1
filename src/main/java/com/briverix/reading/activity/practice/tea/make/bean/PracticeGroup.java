package com.briverix.reading.activity.practice.tea.make.bean;

import java.io.Serializable;

/**
 * A group a task is given to.
 */
public class PracticeGroup implements Serializable {

    private String groupIdStr;

    public String getGroupIdStr() {
        return groupIdStr;
    }

    public void setGroupIdStr(String groupIdStr) {
        this.groupIdStr = groupIdStr;
    }

}
