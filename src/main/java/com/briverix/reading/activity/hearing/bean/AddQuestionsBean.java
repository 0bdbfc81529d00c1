/*
 * Holds one question being composed: its integer type code, text, number, a list of OptionsBean
 * choices, and the EditText widget tied to the question. Only plain getters and setters are
 * present, so whatever fills the list or attaches the widget does so through them.
 */
package com.briverix.reading.activity.hearing.bean;

import android.widget.EditText;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AddQuestionsBean {

    private int queType;//题目类型
    private String queContent, queNum;//题目内容，题号
    private List<OptionsBean> listenOptions;
    @Expose(serialize = false, deserialize = false)
    private EditText editText;

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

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

    public List<OptionsBean> getListenOptions() {
        return listenOptions;
    }

    public void setListenOptions(List<OptionsBean> listenOptions) {
        this.listenOptions = listenOptions;
    }
}
