/*
 * Pairs a grade's display name with an integer position, both set and read through plain
 * accessors.
 */
package com.briverix.reading.activity.hearing.bean;

/*****************************************************************
 * 年级
 *****************************************************************/
public class HearingClassBean {
    /**
     * Plain int field, so it reads 0 until set.
     */
    private int classPosition;
    private String className;

    public int getClassPosition() {
        return classPosition;
    }

    public void setClassPosition(int classPosition) {
        this.classPosition = classPosition;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
