/*
 * A group task held as one value: name, description, end date, and lists of allowed forms, files
 * and target groups. Its element types PracticeTaskForm, PracticeTaskFile and PracticeGroup are
 * Serializable as well, and the lists themselves must be a serializable kind such as ArrayList for
 * the whole object to serialize.
 */
package com.briverix.reading.activity.practice.tea.make.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The task of one group selection. Passed to AddGroupTaskActivity and back as a Serializable extra.
 */
public class PracticeTask implements Serializable {

    private String taskName;
    private String taskDescrip;
    /** yyyy-MM-dd */
    private String endTime;
    /**
     * The lists are stored by reference; after a pass through serialization the receiver holds
     * copies, so changes made there do not reach the sender's object.
     */
    private List<PracticeTaskForm> practiceTaskForms;
    private List<PracticeTaskFile> practiceTaskFiles;
    private List<PracticeGroup> practiceGroups;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskDescrip() {
        return taskDescrip;
    }

    public void setTaskDescrip(String taskDescrip) {
        this.taskDescrip = taskDescrip;
    }

    /**
     * Strings in the same yyyy-MM-dd form sort by date under String.compareTo, so a latest end
     * time can be picked without parsing.
     */
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<PracticeTaskForm> getPracticeTaskForms() {
        return practiceTaskForms;
    }

    public void setPracticeTaskForms(List<PracticeTaskForm> practiceTaskForms) {
        this.practiceTaskForms = practiceTaskForms;
    }

    public List<PracticeTaskFile> getPracticeTaskFiles() {
        return practiceTaskFiles;
    }

    public void setPracticeTaskFiles(List<PracticeTaskFile> practiceTaskFiles) {
        this.practiceTaskFiles = practiceTaskFiles;
    }

    public List<PracticeGroup> getPracticeGroups() {
        return practiceGroups;
    }

    public void setPracticeGroups(List<PracticeGroup> practiceGroups) {
        this.practiceGroups = practiceGroups;
    }

}
