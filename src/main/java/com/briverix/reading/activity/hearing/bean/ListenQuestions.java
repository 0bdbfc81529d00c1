/*
 * Holds one listening question: an integer type code, the question text and number, and its list
 * of ListenOptions.
 */
package com.briverix.reading.activity.hearing.bean;

import java.util.List;

/*****************************************************************
 * 听力试题
 *****************************************************************/
public class ListenQuestions {
    /**
     * Stored as an int here, while each ListenOptions keeps its own queType as a string.
     */
    private int queType;
    private String queContent, queNum;//题目内容，题号
    /**
     * Null until set; callers must check before iterating.
     */
    private List<ListenOptions> listenOptions;

    public int getQueType() {
        return queType;
    }

    public void setQueType(int queType) {
        this.queType = queType;
    }

    public String getQueContent() {
        return queContent;
    }

    public void setQueContent(String queContent) {
        this.queContent = queContent;
    }

    public String getQueNum() {
        return queNum;
    }

    public void setQueNum(String queNum) {
        this.queNum = queNum;
    }

    public List<ListenOptions> getListenOptions() {
        return listenOptions;
    }

    public void setListenOptions(List<ListenOptions> listenOptions) {
        this.listenOptions = listenOptions;
    }
}
