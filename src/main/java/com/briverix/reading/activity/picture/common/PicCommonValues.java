/*
 * Shared string codes and display labels for the picture module: audit states, praise flags and
 * school segments.
 */
package com.briverix.reading.activity.picture.common;

/**
 * 说明:画王模块各种值获取
 */

public class PicCommonValues {
    //作品请求param
    public static final String Audit_State_WaitCode = "0";
    /**
     * PicCommonUtils.auditCodeConvertValue maps these two codes to the labels below; any other
     * code becomes 未知.
     */
    public static final String Audit_State_ReleaseCode = "3";

    //画王中,通用方法.用于请求作品返回code\点赞按钮值
    public static final String Praise_Checked_State = "1";
    /**
     * Compared with ArtWorkBean.ispraise when the heart button toggles.
     */
    public static final String Praise_Unchecked_State = "0";

    //作品审核value
    public static final String Audit_State_WaitValue = "待审核";
    public static final String Audit_State_ReleaseValue = "待发布";

    public static final String High_School_ID = "5015003";
    public static final String Middle_School_ID = "5015002";
    public static final String Low_School_ID = "5015001";

    public static final String High_School_Value = "高学段";
    public static final String Middle_School_Value = "中学段";
    public static final String Low_School_Value = "低学段";
}
