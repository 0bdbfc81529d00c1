package com.briverix.reading.bean;

/**
 * One student's result in a teacher's homework statistics: name, id, score, time used,
 * accuracy (corPercent) and the words or equations got wrong.
 */
public class Person {
    private String id;
    private String name;
    private String score;
    private String usedtime;
    private String corPercent;
    private String error;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getUsedtime() { return usedtime; }
    public void setUsedtime(String usedtime) { this.usedtime = usedtime; }
    public String getCorPercent() { return corPercent; }
    public void setCorPercent(String corPercent) { this.corPercent = corPercent; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
}
