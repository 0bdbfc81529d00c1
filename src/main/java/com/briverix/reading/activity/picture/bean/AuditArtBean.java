/*
 * Plain string holder for one artwork audit record, including its audit state, audit time and any
 * refusal reasons; it has no behaviour of its own.
 */
package com.briverix.reading.activity.picture.bean;

public class AuditArtBean {

    public String auditState;
    public String auditTime;
    public String campus;
    public String className;
    public String id;
    public String pictureType;
    public String primitivePath;
    public String refusalReasons;
    public String stuName;
    public String submitTime;
    public String teaName;
    public String thumbnailPath;
    public String workName;
}
