/*
 * Extends CommonBean with a nested Data object that holds lists of InitDataBean for campus, school
 * segment and type, plus an artTeacher string.
 */
package com.briverix.reading.activity.picture.bean;

import com.briverix.reading.bean.CommonBean;

import java.util.List;

public class InitDataBeans extends CommonBean{

    public Data data;

    public class Data{
        public List<InitDataBean> campus;
        public String artTeacher;
        public List<InitDataBean> schoolSegment;
        public List<InitDataBean> type;
    }
}
