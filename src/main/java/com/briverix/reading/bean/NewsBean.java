package com.briverix.reading.bean;

/** A news column or news type offered when publishing: its id and name. */
public class NewsBean {
    private String id;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
