package com.briverix.reading.bean;

/** One free-practice dictation of a student, as the list replies carry it. */
public class FreeDictationBean {
    public String disposeid;
    public String subType;
    public String title;
    public String createTime;
}
