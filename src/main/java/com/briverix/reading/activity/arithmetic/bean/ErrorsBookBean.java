package com.briverix.reading.activity.arithmetic.bean;

/**
 * One equation of the arithmetic error book: the equation, its answer and how often it was
 * answered wrong. selected is the check state on the error-book screen.
 */
public class ErrorsBookBean {
    private String equation;
    private String answer;
    private String number;
    private boolean selected;

    public String getEquation() {
        return equation;
    }

    public String getAnswer() {
        return answer;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
