package com.briverix.reading.activity.practice.tea.make.bean;

import java.io.Serializable;

/**
 * One file of a group task: its type (9606001 视频 / 9606002 音频 / 9606003 图片) and file name.
 */
public class PracticeTaskFile implements Serializable {

    private Integer fileType;
    private String filePath;

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
