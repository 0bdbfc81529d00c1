package com.briverix.reading.util;

/**
 * An earlier recorder helper (microphone to MP3) of the recording screens. They keep a field of
 * this type but now record through MP3Recorder and call nothing on it.
 */
public class AudioRecorder2Mp3Util {
}
