package com.briverix.reading.bean;

/** A class of the signed-in user: its name and id. */
public class ClassLevel {
    private String cname;
    private String cid;

    public String getCname() { return cname; }
    public void setCname(String cname) { this.cname = cname; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
}
