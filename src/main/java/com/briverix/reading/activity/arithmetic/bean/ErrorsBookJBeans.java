/*
 * Maps the paged error-book reply. The shared reply fields come from CommonBean, and content holds
 * one page.
 */
package com.briverix.reading.activity.arithmetic.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

/** Reply of ArithmeticEditAction.a?findWrongTopic: one page of ErrorsBookBean entries. */
public class ErrorsBookJBeans extends CommonBean {

    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * Has getters only; its fields are filled when the reply is parsed.
     */
    public static class Content {
        private boolean lastPage;
        private List<ErrorsBookBean> pageElements;

        public boolean isLastPage() {
            return lastPage;
        }

        public List<ErrorsBookBean> getPageElements() {
            return pageElements;
        }
    }
}
