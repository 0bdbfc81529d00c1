package com.briverix.reading.bean;

import java.util.List;

/**
 * A page of a student's finished homework (reading, analysis), as the server sends it:
 * {code, content: {finish: {lastPage, pageElements: [StuWork]}}}.
 */
public class StuReadFinishedBean {
    public String code;
    public Content content;

    public static class Content {
        public Page finish;
    }

    public static class Page {
        public boolean lastPage;
        public List<StuWork> pageElements;
    }
}
