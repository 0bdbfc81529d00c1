/*
 * Plain holder for one praise entry: name, person type, campus, photo path and time.
 */
package com.briverix.reading.activity.picture.bean;

public class PraiseBean {
    public String campus;
    public String name;
    public String personType;
    public String photoPath;
    public String time;
}
