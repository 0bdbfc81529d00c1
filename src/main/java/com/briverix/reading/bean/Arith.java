package com.briverix.reading.bean;

/** One student's answer to one equation of a homework: name, answer, and "1" when it is right. */
public class Arith {
    private String name;
    private String answer;
    private String iscorrect;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getIscorrect() { return iscorrect; }
    public void setIscorrect(String iscorrect) { this.iscorrect = iscorrect; }
}
