/*
 * Holds one parsed points-detail response: a status code plus one page of DetailBean records and a
 * last-page flag.
 */
package com.briverix.reading.activity.integration.bean;

import java.util.List;

/**
 * 积分详情页面请求回来的整体bean
 */

public class IntegrationDetailBean {
    /**
     * 参数有结构，所以代码中要有内部类。
     */

    /**01成功 00失败*/
    public String code;
    public PageObj pageObj;

    public static class PageObj{
        /**表示是否是最后一页*/
        public Boolean lastPage;
        public List<DetailBean> pageElements;
    }

}
