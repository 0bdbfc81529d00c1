/*
 * Data holder for one class or course entry: a display name, an id and a checked flag.
 * ClassPupopAdapter mirrors the flag into each row's checkbox.
 */
package com.briverix.reading.activity.practice.tea.make.bean;

public class ClassBean {
    private String classOrCoursename;
    private String classOrCourseId;
    /**
     * Starts false, so a new bean shows unchecked until setIschecked(true) is called.
     */
    private boolean ischecked;

    public String getClassOrCoursename() {
        return classOrCoursename;
    }

    public void setClassOrCoursename(String classOrCoursename) {
        this.classOrCoursename = classOrCoursename;
    }

    public String getClassOrCourseId() {
        return classOrCourseId;
    }

    public void setClassOrCourseId(String classOrCourseId) {
        this.classOrCourseId = classOrCourseId;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
