package com.briverix.reading.activity.integration.bean;

/**
 * 积分详情的一条记录的实体类。
 */

public class DetailBean {
    /**
     * 积分规则
     */
    public String paramsName;

    /**
     * 操作分值
     */
    public String integralScore;

    /**
     * 积分时间
     */
    public String integralDate;

    /**
     * 说明
     */
    public String ruleInstruction;

    /**
     * ID
     */
    public String detailId;


}
