/*
 * Holds a text value named hasEvaluate, a list of WorkReviewItemBean entries (the element type
 * WorkReviewAdapter renders), and a boxed canEvaluate that may be null. The list is returned by
 * reference.
 */
package com.briverix.reading.activity.practice.stu.check.bean;

import java.util.List;

public class WorkReviewBean {

    private String hasEvaluate;

    private List<WorkReviewItemBean> evaluateList;

    private Integer canEvaluate;

    public String getHasEvaluate() {
        return hasEvaluate;
    }

    public void setHasEvaluate(String hasEvaluate) {
        this.hasEvaluate = hasEvaluate;
    }

    public List<WorkReviewItemBean> getEvaluateList() {
        return evaluateList;
    }

    public void setEvaluateList(List<WorkReviewItemBean> evaluateList) {
        this.evaluateList = evaluateList;
    }

    public Integer getCanEvaluate() {
        return canEvaluate;
    }

    public void setCanEvaluate(Integer canEvaluate) {
        this.canEvaluate = canEvaluate;
    }
}
