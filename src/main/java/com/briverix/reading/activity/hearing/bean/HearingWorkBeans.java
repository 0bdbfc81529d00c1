/*
 * Collects a listening homework for upload: the teacher, the instructions, the questions and the
 * target classes. It has setters only; the fields are read when the object is turned into JSON, so
 * the field names are the JSON keys.
 */
package com.briverix.reading.activity.hearing.bean;

import java.util.List;

/*****************************************************************
 * 听力作业: the whole homework a teacher sets, sent as JSON (Gson) in the "json" part
 *****************************************************************/
public class HearingWorkBeans {
    private String teacherId;
    private String taskContent;//作业说明
    private List<ListenQuestions> listenQuestions;
    /**
     * Class ids are Integers, while teacherId is a String.
     */
    private List<Integer> classIds;

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public void setListenQuestions(List<ListenQuestions> listenQuestions) {
        this.listenQuestions = listenQuestions;
    }

    public void setClassIds(List<Integer> classIds) {
        this.classIds = classIds;
    }
}
