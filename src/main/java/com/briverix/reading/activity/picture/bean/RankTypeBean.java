/*
 * Groups a list of RankAllBean under a typeId and a typeName.
 */
package com.briverix.reading.activity.picture.bean;

import java.util.List;

public class RankTypeBean {
    public String typeId;
    public String typeName;
    public List<RankAllBean> artList;
}
