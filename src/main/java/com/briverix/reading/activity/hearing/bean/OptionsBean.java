/*
 * Holds one editable answer option with the same five string fields as ListenOptions. It adds the
 * EditText widget tied to the option and a selection flag, both kept only in memory.
 */
package com.briverix.reading.activity.hearing.bean;

import android.widget.EditText;

/*****************************************************************
 * 选项
 *****************************************************************/
public class OptionsBean {
    /**
     * queOptionOk defaults to "0", meaning not correct; the other four strings start as null.
     */
    private String queType, queAnswer, queNum, queOptionOk="0", queOption;

    private EditText editText;//用于标记该控件
    /**
     * Defaults to false; the setter is named setChecked, so bean tools see the property as
     * "checked".
     */
    private boolean isChecked;//用于标记当前选中状态

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public String getQueType() {
        return queType;
    }

    public void setQueType(String queType) {
        this.queType = queType;
    }

    public String getQueAnswer() {
        return queAnswer;
    }

    public void setQueAnswer(String queAnswer) {
        this.queAnswer = queAnswer;
    }

    public String getQueNum() {
        return queNum;
    }

    public void setQueNum(String queNum) {
        this.queNum = queNum;
    }

    public String getQueOptionOk() {
        return queOptionOk;
    }

    public void setQueOptionOk(String queOptionOk) {
        this.queOptionOk = queOptionOk;
    }

    public String getQueOption() {
        return queOption;
    }

    public void setQueOption(String queOption) {
        this.queOption = queOption;
    }
}
