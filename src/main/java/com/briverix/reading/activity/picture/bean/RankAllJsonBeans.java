/*
 * Holds ranked artworks as a map from string keys to lists of RankAllBean, extending CommonBean.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;
import java.util.Map;

public class RankAllJsonBeans extends CommonBean {

    public Map<String,List<RankAllBean>> data;
}
