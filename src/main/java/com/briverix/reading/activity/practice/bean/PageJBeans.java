package com.briverix.reading.activity.practice.bean;

import com.briverix.reading.bean.CommonBean;
import java.util.List;

/**
 * A reply whose data is one page of rows of type T (each list reply names T by extending this;
 * Gson reads the rows' type from there).
 */
public class PageJBeans<T> extends CommonBean {

    private Data<T> data;

    public Data<T> getData() {
        return data;
    }

    public void setData(Data<T> data) {
        this.data = data;
    }

    /** One page: the rows and whether it is the last one. */
    public static class Data<T> {
        private List<T> content;
        /** true on the last page; the list then refuses to load more. */
        private boolean last;

        public List<T> getContent() {
            return content;
        }

        public void setContent(List<T> content) {
            this.content = content;
        }

        public boolean getLast() {
            return last;
        }

        public void setLast(boolean last) {
            this.last = last;
        }
    }

}
