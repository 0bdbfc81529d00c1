/*
 * Public fields mirror the reply: content.pageElements is one page of dictations, and lastPage
 * tells whether more pages follow.
 */
package com.briverix.reading.bean;

import java.util.List;

/** The reply of ListeningActionThree.a?queryFreedomFinishedWorkList. */
public class FreeDictationFinishedBean {
    public String code;
    public Content content;

    public static class Content {
        public boolean lastPage;
        public List<FreeDictationBean> pageElements;
    }
}
