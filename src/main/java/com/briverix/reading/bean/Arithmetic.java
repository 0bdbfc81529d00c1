package com.briverix.reading.bean;

import java.io.Serializable;

/**
 * One arithmetic question: the equation shown (suanshi), the right answer, what the student typed
 * and the score it earned (1 right, 0 wrong). Passed between screens inside an ArrayList extra.
 */
public class Arithmetic implements Serializable {
    private String id;
    private String workId;
    private String suanshi;
    private String answer;
    private String inputAnswer;
    private int score;
    private String freeWorkName;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getWorkId() { return workId; }
    public void setWorkId(String workId) { this.workId = workId; }
    public String getSuanshi() { return suanshi; }
    public void setSuanshi(String suanshi) { this.suanshi = suanshi; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getInputAnswer() { return inputAnswer; }
    public void setInputAnswer(String inputAnswer) { this.inputAnswer = inputAnswer; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getFreeWorkName() { return freeWorkName; }
    public void setFreeWorkName(String freeWorkName) { this.freeWorkName = freeWorkName; }
}
