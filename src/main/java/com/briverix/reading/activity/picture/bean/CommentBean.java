/*
 * Plain holder for one comment: its text, time, author name, campus and photo path.
 */
package com.briverix.reading.activity.picture.bean;

public class CommentBean {

    public String campus;
    public String comment;
    public String comment_time;
    public String id;
    public String name;
    public String photo_path;
}
