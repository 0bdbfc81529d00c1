/*
 * Declares native MP3 encoder calls backed by the mp3lame library, which is loaded when the class
 * initializes.
 */
package com.briverix.reading.record.mp3encodedemo;

public class JNIMp3Encode {
	
    public  native void init(int inSamplerate, int outChannel, int outBitrate);
    /**
     * @param read 读取数据的长度 buffersize
     */
    public  native byte[] encode(short[] data,int read);
  
    public  native void destroy();
    
    static {
        System.loadLibrary("mp3lame");    
    }
}
