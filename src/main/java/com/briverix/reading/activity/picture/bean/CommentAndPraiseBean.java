/*
 * Plain string holder that pairs a comment and its id with the picture it belongs to, the picture
 * type, names and image paths.
 */
package com.briverix.reading.activity.picture.bean;

public class CommentAndPraiseBean {
    public String comment;
    public String commentId;
    public String name;
    public String photoPath;
    public String picId;
    public String pictureType;
    public String stuName;
    public String teaName;
    public String thumbnailPath;
    public String time;
    public String workName;
}
