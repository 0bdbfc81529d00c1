package com.briverix.reading.activity.practice.tea.make.bean;

import java.io.Serializable;

/**
 * One allowed submission form of a group task (9605001 视频 / 9605002 音频 / 9605003 图片 / 9605004 文字).
 */
public class PracticeTaskForm implements Serializable {

    private Integer formType;

    public Integer getFormType() {
        return formType;
    }

    public void setFormType(Integer formType) {
        this.formType = formType;
    }

}
