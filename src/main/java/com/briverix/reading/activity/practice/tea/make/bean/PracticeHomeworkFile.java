package com.briverix.reading.activity.practice.tea.make.bean;

/**
 * One file of a homework: its type (9606001 视频 / 9606002 音频 / 9606003 图片) and file name.
 */
public class PracticeHomeworkFile {

    private String fileType;
    private String filePath;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
