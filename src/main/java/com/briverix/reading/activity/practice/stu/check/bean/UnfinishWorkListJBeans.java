package com.briverix.reading.activity.practice.stu.check.bean;

import com.briverix.reading.bean.CommonBean;
import java.util.List;

/**
 * 学生端: 未完成作业列表, one page.
 */
public class UnfinishWorkListJBeans extends CommonBean {


    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** One page: the rows and whether it is the last one. */
    public static class Data {
        private List<UnfinishWorkBean> content;
        /** true on the last page; the list then refuses to load more. */
        private boolean last;

        public List<UnfinishWorkBean> getContent() {
            return content;
        }

        public void setContent(List<UnfinishWorkBean> content) {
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
