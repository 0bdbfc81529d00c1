package com.briverix.reading.activity.practice.tea.check.bean;

import com.briverix.reading.bean.CommonBean;
import java.util.List;

/**
 * 老师端: 举报作业列表, one page.
 */
public class WarningWorkJBeans extends CommonBean {


    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** One page: the rows and whether it is the last one. */
    public static class Data {
        private List<WarningWorkBean> content;
        /** true on the last page; the list then refuses to load more. */
        private boolean last;

        public List<WarningWorkBean> getContent() {
            return content;
        }

        public void setContent(List<WarningWorkBean> content) {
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
