/*
 * Turns server ranking data into display groups and maps audit codes to labels. setPicTypeValues
 * walks a map from art-type keys to lists in a fixed order and appends one group for each
 * non-empty list to the caller's list. auditCodeConvertValue turns a status code into a Chinese
 * label.
 */
package com.briverix.reading.activity.picture.common;

import com.briverix.reading.activity.picture.bean.RankAllBean;
import com.briverix.reading.activity.picture.bean.RankTypeBean;

import java.util.List;
import java.util.Map;

public class PicCommonUtils {
    /**
     * 画王学段排行榜类型转换
     *
     * @param rankTypeBeans 存储数据集合
     * @param data          源数据
     */
    public static void setPicTypeValues(List<RankTypeBean> rankTypeBeans, Map<String, List<RankAllBean>> data) {
        // The order of the eight blocks sets the display order: banHua, guoHua, fuZhuang, jianZhi,
        // seCai, taoYi, xianMiao, yanZhi; any other key in the map is ignored.
        List<RankAllBean> alllist_banHua = data.get("banHua");
        // A missing key or an empty list adds no group, so with only guoHua and taoYi present the
        // caller's list grows by two, in that order.
        if (alllist_banHua != null && alllist_banHua.size() > 0) {
            RankTypeBean rankTypeBean = new RankTypeBean();
            // The type ID is read from the first work of the list; the other works are not
            // checked.
            rankTypeBean.typeId = alllist_banHua.get(0).pictureType;
            rankTypeBean.typeName = "版画";
            // The group holds the map's own list rather than a copy, so later changes to either
            // show in both.
            rankTypeBean.artList = alllist_banHua;
            // Appends without clearing, so calling twice with the same target repeats every group.
            rankTypeBeans.add(rankTypeBean);
        }

        List<RankAllBean> alllist_guoHua = data.get("guoHua");
        if (alllist_guoHua != null && alllist_guoHua.size() > 0) {
            RankTypeBean rankTypeBean = new RankTypeBean();
            rankTypeBean.typeId = alllist_guoHua.get(0).pictureType;
            rankTypeBean.typeName = "国画";
            rankTypeBean.artList = alllist_guoHua;
            rankTypeBeans.add(rankTypeBean);
        }
        List<RankAllBean> alllist_fuZhuang = data.get("fuZhuang");
        if (alllist_fuZhuang != null && alllist_fuZhuang.size() > 0) {
            RankTypeBean rankTypeBean = new RankTypeBean();
            rankTypeBean.typeId = alllist_fuZhuang.get(0).pictureType;
            rankTypeBean.typeName = "服装";
            rankTypeBean.artList = alllist_fuZhuang;
            rankTypeBeans.add(rankTypeBean);
        }
        List<RankAllBean> alllist_jianZhi = data.get("jianZhi");
        if (alllist_jianZhi != null && alllist_jianZhi.size() > 0) {
            RankTypeBean rankTypeBean = new RankTypeBean();
            rankTypeBean.typeId = alllist_jianZhi.get(0).pictureType;
            rankTypeBean.typeName = "剪纸";
            rankTypeBean.artList = alllist_jianZhi;
            rankTypeBeans.add(rankTypeBean);
        }
        List<RankAllBean> alllist_seCai = data.get("seCai");
        if (alllist_seCai != null && alllist_seCai.size() > 0) {
            RankTypeBean rankTypeBean = new RankTypeBean();
            rankTypeBean.typeId = alllist_seCai.get(0).pictureType;
            rankTypeBean.typeName = "色彩";
            rankTypeBean.artList = alllist_seCai;
            rankTypeBeans.add(rankTypeBean);
        }
        List<RankAllBean> alllist_taoYi = data.get("taoYi");
        if (alllist_taoYi != null && alllist_taoYi.size() > 0) {
            RankTypeBean rankTypeBean = new RankTypeBean();
            rankTypeBean.typeId = alllist_taoYi.get(0).pictureType;
            rankTypeBean.typeName = "陶艺";
            rankTypeBean.artList = alllist_taoYi;
            rankTypeBeans.add(rankTypeBean);
        }

        List<RankAllBean> alllist_xianMiao = data.get("xianMiao");
        if (alllist_xianMiao != null && alllist_xianMiao.size() > 0) {
            RankTypeBean rankTypeBean = new RankTypeBean();
            rankTypeBean.typeId = alllist_xianMiao.get(0).pictureType;
            rankTypeBean.typeName = "线描";
            rankTypeBean.artList = alllist_xianMiao;
            rankTypeBeans.add(rankTypeBean);
        }
        List<RankAllBean> alllist_yanZhi = data.get("yanZhi");
        if (alllist_yanZhi != null && alllist_yanZhi.size() > 0) {
            RankTypeBean rankTypeBean = new RankTypeBean();
            rankTypeBean.typeId = alllist_yanZhi.get(0).pictureType;
            rankTypeBean.typeName = "衍纸";
            rankTypeBean.artList = alllist_yanZhi;
            rankTypeBeans.add(rankTypeBean);
        }
    }

    /**
     * Returns 待审核 for "0", 待发布 for "3" and 未知 for any other code; a null code throws
     * NullPointerException, as any switch on a null String does.
     */
    public static String auditCodeConvertValue(String setAuditCode) {
        String value = "未知";
        // Case labels must be compile-time constants, which the static final strings in
        // PicCommonValues are.
        switch (setAuditCode){
            case PicCommonValues.Audit_State_WaitCode:
                //待审核
                value=PicCommonValues.Audit_State_WaitValue;
                break;
            case PicCommonValues.Audit_State_ReleaseCode:
                //待发布
                value=PicCommonValues.Audit_State_ReleaseValue;
                break;
        }

        return value;
    }
}
