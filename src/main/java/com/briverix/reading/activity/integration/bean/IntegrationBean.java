package com.briverix.reading.activity.integration.bean;

/**
 * 积分主页面的bean
 */

public class IntegrationBean {

    /**01成功 00失败*/
    public String code;
    /**排名*/
    public String myRank;
    /**积分*/
    public String myScore;
}
