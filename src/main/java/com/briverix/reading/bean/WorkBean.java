package com.briverix.reading.bean;

/**
 * One homework in a teacher's list: class, title, completed/total counts, the teacher who set it
 * (personId), and for some lists the time stamp, dictation subType and unread redo count.
 */
public class WorkBean {
    private String id;
    private String classname;
    private String worktitle;
    private String complete;
    private String total;
    private String personId;
    private String timestamp;
    private String subType;
    private String redoUnreadNum;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getClassname() { return classname; }
    public void setClassname(String classname) { this.classname = classname; }
    public String getWorktitle() { return worktitle; }
    public void setWorktitle(String worktitle) { this.worktitle = worktitle; }
    public String getComplete() { return complete; }
    public void setComplete(String complete) { this.complete = complete; }
    public String getTotal() { return total; }
    public void setTotal(String total) { this.total = total; }
    public String getPersonId() { return personId; }
    public void setPersonId(String personId) { this.personId = personId; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public String getRedoUnreadNum() { return redoUnreadNum; }
    public void setRedoUnreadNum(String redoUnreadNum) { this.redoUnreadNum = redoUnreadNum; }
}
