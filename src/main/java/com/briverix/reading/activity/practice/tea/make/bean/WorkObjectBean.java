package com.briverix.reading.activity.practice.tea.make.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the work objects: a class (name only), a student (id, name) or a group selection
 * (names joined by commas, groupIds), with whether its task has been added.
 */
public class WorkObjectBean implements Serializable {

    private String id;
    private String name;
    private List<String> groupIds;
    private boolean addTask;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public boolean isAddTask() {
        return addTask;
    }

    public void setAddTask(boolean addTask) {
        this.addTask = addTask;
    }

}
