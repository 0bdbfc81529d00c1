package com.briverix.reading.activity.integration.bean;

/**
 * 积分排行榜的一条记录的bean
 */

public class RankingBean {

    /**
     * 排名
     */
    public String rank;

    /**
     * id
     */
    public String personId;

    /**
     * 用户名
     */
    public String personName;

    /**
     * 照片
     */
    public String photoPath;

    /**
     * 积分
     */
    public String intgralScore;

}
