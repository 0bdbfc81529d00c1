/*
 * Holds one answer option as plain strings: the question type, question number, answer label,
 * option text and a flag for whether the option is correct. The class comment gives a sample of
 * the field values.
 */
package com.briverix.reading.activity.hearing.bean;

/*****************************************************************
 * 选项
 *****************************************************************/
public class ListenOptions{

    /**
     * queType : 1
     * queNum : 1
     * queAnswer : A
     * queOptionOk : 1
     * queOption : jksdf
     */

    private String queType;
    /**
     * Unlike ListenQuestions, the type and number here are strings, not an int type code.
     */
    private String queNum;
    private String queAnswer;
    /**
     * Starts as "0", so an option stays marked not correct unless a setter or deserialised data
     * changes it. Gson's reflection path may bypass this initializer when no no-arg constructor is
     * used, but this class has the implicit one.
     */
    private String queOptionOk="0";
    private String queOption;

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

    public String getQueType() {
        return queType;
    }
    public void setQueType(String queType) {
        this.queType = queType;
    }
}
