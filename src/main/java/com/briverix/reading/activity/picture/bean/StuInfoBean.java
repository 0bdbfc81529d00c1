/*
 * Plain holder for one student's name and class, plus campus and school segment names and ids.
 */
package com.briverix.reading.activity.picture.bean;

public class StuInfoBean {
    public String campusId;
    public String campusName;
    public String className;
    public String schoolSegmentId;
    public String schoolSegmentName;
    public String stuName;
}
