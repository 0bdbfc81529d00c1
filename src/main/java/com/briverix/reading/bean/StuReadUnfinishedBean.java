package com.briverix.reading.bean;

import java.util.List;

/**
 * A page of a student's unfinished homework (reading, analysis), as the server sends it:
 * {code, content: {unfinish: {lastPage, pageElements: [StuWork]}}}.
 */
public class StuReadUnfinishedBean {
    public String code;
    public Content content;

    public static class Content {
        public Page unfinish;
    }

    public static class Page {
        public boolean lastPage;
        public List<StuWork> pageElements;
    }
}
