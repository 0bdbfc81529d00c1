package com.briverix.reading.myInterface;

/**
 * Told when an MP3 recording is finished: the full path of the file and its length as text.
 */
public interface Mp3RecordCallback {
    void recordCallback(String mp3FullPath, String fileTimeLen);
}
