/*
 * Holds one ranked artwork record as plain strings, including its ranking and release time, with
 * equality and hashing defined by id alone.
 */
package com.briverix.reading.activity.picture.bean;

import android.text.TextUtils;

public class RankAllBean {
    public String campus;
    public String className;
    public String commentCount;
    public String id;
    public String ispraise;
    public String photoPath;
    public String pictureType;
    public String praiseCount;
    public String primitivePath;
    public String ranking;
    public String releaseTime;
    public String stuId;
    public String stuName;
    public String teaId;
    public String teaName;
    public String thumbnailPath;
    public String workName;

    @Override
    public boolean equals(Object obj) {
        RankAllBean bean= (RankAllBean) obj;
        // Returns false whenever this id is null or empty; otherwise two beans match when their
        // ids are equal by String.equals, whatever their ranking.
        return  TextUtils.isEmpty(this.id)?false:id.equals(bean.id);
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(id) ? 0 : id.hashCode();
    }
}
