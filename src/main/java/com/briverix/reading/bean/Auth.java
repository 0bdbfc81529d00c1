/*
 * Holds one grade, publisher and subject combination as plain strings with getters and setters and
 * no checks, so any of them may be null.
 */
package com.briverix.reading.bean;

/** One subject/publisher/grade the user may open in the textbook trees. */
public class Auth {
    private String grade;
    private String publisher;
    private String subject;

    public String getGrade() { return grade; }
    public void setGrade(String grade) { this.grade = grade; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
}
