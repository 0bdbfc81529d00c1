/*
 * Nested public fields follow the reply's nesting, so one page is read as
 * content.Resources.finish, and the field keeps the reply's capitalised Resources key.
 */
package com.briverix.reading.bean;

import java.util.List;

/** Reply of ArithmeticAction.a?searchMyFinishedWorkList: content.Resources.finish is one page. */
public class StuArithFinishedBean {
    public String code;
    public Content content;

    public static class Content {
        public Resources Resources;
    }

    public static class Resources {
        public Page finish;
    }

    public static class Page {
        public boolean lastPage;
        public List<StuWork> pageElements;
    }
}
