package com.briverix.reading.bean;

import java.util.List;

/** The reply of ListeningAction.a?searchUnFinishedListByStu: one page of a student's unfinished dictations. */
public class StuDictationUnfinishedBean {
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
