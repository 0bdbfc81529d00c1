package com.briverix.reading.util;

/**
 * Byte/sample conversions for raw PCM audio.
 */
public class BytesTransUtil {
	private static BytesTransUtil instance;

	public static BytesTransUtil getInstance() {
		if (instance == null) {
			instance = new BytesTransUtil();
		}
		return instance;
	}

	/** 16-bit little-endian PCM bytes to samples; a trailing odd byte is dropped. */
	public short[] Bytes2Shorts(byte[] buf) {
		short[] shorts = new short[buf.length / 2];
		for (int i = 0; i < shorts.length; i++) {
			shorts[i] = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
		}
		return shorts;
	}
}
