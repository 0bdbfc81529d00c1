package com.briverix.reading.bean;

import java.util.List;

/** The reply of ListeningAction.a?searchFinishedListByStu: one page of a student's finished dictations. */
public class StuDictationFinishedBean {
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
