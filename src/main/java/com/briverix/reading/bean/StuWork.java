package com.briverix.reading.bean;

/**
 * One homework in a student's unfinished or finished list, filled by Gson from the list replies.
 * Reading and analysis lists send id, workid, worktitle, up (and replyUnreadNum); dictation sends
 * id and subType; arithmetic sends disposeId, homeWorkName and timeLimit.
 */
public class StuWork {
    private String id;
    private String workid;
    private String worktitle;
    private String up;
    private String isFinished;
    private String subType;
    private int replyUnreadNum;
    public String disposeId;
    public String homeWorkName;
    public String timeLimit;

    public String getId() { return id; }
    public String getWorkid() { return workid; }
    public String getWorktitle() { return worktitle; }
    public String getUp() { return up; }
    public String getIsFinished() { return isFinished; }
    public String getSubType() { return subType; }
    public int getReplyUnreadNum() { return replyUnreadNum; }
}
