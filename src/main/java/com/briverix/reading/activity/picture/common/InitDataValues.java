/*
 * Holds three static lists shared app-wide; each stays null until other code assigns it.
 */
package com.briverix.reading.activity.picture.common;

import com.briverix.reading.activity.picture.bean.InitDataBean;

import java.util.List;

public class InitDataValues {
    //校区筛选
    public static List<InitDataBean> campus;
    //学段
    public static List<InitDataBean> schoolSegment;
    //作品类型
    public static List<InitDataBean> artWorkType;
}
