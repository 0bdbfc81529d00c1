package com.briverix.reading.bean;

/** The code and message every server reply carries. */
public class CommonBean {
    public String code;
    public String msg;
}
