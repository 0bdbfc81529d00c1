/*
 * Public fields mirror the reply. content holds the time used and the score, both as text, plus
 * the equations, each with the right answer and the student's answer side by side.
 */
package com.briverix.reading.bean;

import java.util.List;

/** Reply of ArithmeticThreeAction.a?queryOneSelfTestArithmeticWorkDetail for a finished practice set. */
public class StuFreeArithFinishedDetailBean {
    public String code;
    public Content content;

    public static class Content {
        /** minutes-seconds, e.g. "03-25" */
        public String usedtime;
        public String score;
        public List<Equation> equation;

        public static class Equation {
            public String equation;
            public String answer;
            public String stuanswer;
        }
    }
}
