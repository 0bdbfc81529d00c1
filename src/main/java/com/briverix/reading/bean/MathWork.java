package com.briverix.reading.bean;

/** One equation of a marked homework: the equation, its answer and the student's answer. */
public class MathWork {
    private String equation;
    private String answer;
    private String stuanswer;

    public String getEquation() { return equation; }
    public void setEquation(String equation) { this.equation = equation; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getStuanswer() { return stuanswer; }
    public void setStuanswer(String stuanswer) { this.stuanswer = stuanswer; }
}
