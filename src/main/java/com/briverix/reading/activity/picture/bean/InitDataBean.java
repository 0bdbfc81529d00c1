/*
 * Pairs a dId with its dName as a plain two-string entry.
 */
package com.briverix.reading.activity.picture.bean;

public class InitDataBean {
    public String dId;
    public String dName;
}
