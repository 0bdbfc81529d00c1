package com.briverix.reading.bean;

import com.briverix.reading.tree.TreeNodeId;
import com.briverix.reading.tree.TreeNodeLabel;
import com.briverix.reading.tree.TreeNodePid;

/** A row of the demo resource trees (Record_Zy, Record_Zyk): its id, its parent's id (0 for a root) and its label. */
public class FileBean {
    @TreeNodeId
    private int id;
    @TreeNodePid
    private int pId;
    @TreeNodeLabel
    private String label;

    public FileBean(int id, int pId, String label) {
        this.id = id;
        this.pId = pId;
        this.label = label;
    }
}
