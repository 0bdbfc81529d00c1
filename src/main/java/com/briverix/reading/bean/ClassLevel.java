package com.briverix.reading.bean;

/** A class of the signed-in user: its name and id. */
public class ClassLevel {
    private String cname;
    private String cid;
    private boolean ischecked;

    public String getCname() { return cname; }
    public void setCname(String cname) { this.cname = cname; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    /** Whether the class is ticked in the class picker popup. */
    public boolean isIschecked() { return ischecked; }
    public void setIschecked(boolean ischecked) { this.ischecked = ischecked; }
}
