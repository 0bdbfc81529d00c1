/*
 * Holds one boxed formType value, which stays null until it is set.
 */
package com.briverix.reading.activity.practice.tea.make.bean;

public class PracticeHomeworkForm {
    private Integer formType;

    public Integer getFormType() {
        return formType;
    }

    public void setFormType(Integer formType) {
        this.formType = formType;
    }
}
