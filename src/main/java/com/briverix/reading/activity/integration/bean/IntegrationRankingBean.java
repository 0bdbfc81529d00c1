/*
 * Ranking response: a status code and its list of RankingBean rows.
 */
package com.briverix.reading.activity.integration.bean;

import java.util.List;

/**
 * 积分排行榜的bean
 */

public class IntegrationRankingBean {

    /**01成功 00失败*/
    public String code;

    public List<RankingBean> rankList;
}
