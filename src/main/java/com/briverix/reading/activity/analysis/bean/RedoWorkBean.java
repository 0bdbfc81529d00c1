/*
 * Data holder for one record: an id, a student recording URL and submit time, a teacher reply URL,
 * a read flag and two file lengths. Every field is reached only through its matching getter and
 * setter, with no checks or conversion, so callers get back exactly what was stored.
 */
package com.briverix.reading.activity.analysis.bean;

public class RedoWorkBean {
    private String id;
    private String stuRecordUrl;
    private String teaReplyUrl;
    private String stuSubmitTime;
    /**
     * Kept as an int, not a boolean; this class gives its values no meaning, so callers decide
     * which number counts as read.
     */
    private int isReaded;
    /**
     * Both lengths are kept as strings, so anything numeric about them is left to whoever reads
     * them.
     */
    private String stuFileLength;
    private String teaFileLength;

    public String getStuFileLength() {
        return stuFileLength;
    }

    public void setStuFileLength(String stuFileLength) {
        this.stuFileLength = stuFileLength;
    }

    public String getTeaFileLength() {
        return teaFileLength;
    }

    public void setTeaFileLength(String teaFileLength) {
        this.teaFileLength = teaFileLength;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStuRecordUrl() {
        return stuRecordUrl;
    }

    public void setStuRecordUrl(String stuRecordUrl) {
        this.stuRecordUrl = stuRecordUrl;
    }

    public String getTeaReplyUrl() {
        return teaReplyUrl;
    }

    public void setTeaReplyUrl(String teaReplyUrl) {
        this.teaReplyUrl = teaReplyUrl;
    }

    public String getStuSubmitTime() {
        return stuSubmitTime;
    }

    public void setStuSubmitTime(String stuSubmitTime) {
        this.stuSubmitTime = stuSubmitTime;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }
}
