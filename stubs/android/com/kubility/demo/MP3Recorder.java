// Stand-in for com.kubility.demo.MP3Recorder (a LAME-based recorder with a native encoder), which no
// registry serves. It has no MP3 encoder: the recorder writes what AudioRecord captures (16-bit mono at
// the given rate) to the path asked as a WAV file, and encode() writes the samples it gets as WAV data
// (with a header of unknown length after each init). Android's players read such a file whatever its
// name. The handler gets what=5 with the loudness in dB (0..~90) as obj, -1 when the rate is not
// supported, -3 when the microphone cannot be opened and -8 when reading from it fails.
package com.kubility.demo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {
    private static int encodeRate = 16000, encodeChannels = 1;
    private static boolean headerPending;

    private final String path;
    private final int sampleRate;
    private Handler handler;
    private Thread thread;
    private volatile boolean recording, paused;

    public MP3Recorder(String path, int sampleRate) {
        this.path = path;
        this.sampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaus() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void restore() {
        paused = false;
    }

    public void start() {
        if (recording) return;
        recording = true;
        paused = false;
        thread = new Thread(this::record);
        thread.start();
    }

    /** Ends the recording; the file is complete when this returns. */
    public void stop() {
        recording = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(3000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void record() {
        int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) {
            fail(-1);
            return;
        }
        AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
                fail(-3);
                return;
            }
            audio.startRecording();
            if (audio.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                fail(-3);
                return;
            }
            file.setLength(0);
            file.write(wavHeader(sampleRate, 1, 0));
            short[] samples = new short[size / 2];
            byte[] bytes = new byte[size];
            long start = System.currentTimeMillis(), read = 0, written = 0;
            while (recording) {
                int count = audio.read(samples, 0, samples.length);
                if (count < 0) {
                    fail(-8);
                    break;
                }
                read += count;
                if (count > 0 && !paused) {
                    double sum = 0;
                    for (int i = 0; i < count; i++) {
                        sum += samples[i] * (double) samples[i];
                        bytes[2 * i] = (byte) samples[i];
                        bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                    }
                    file.write(bytes, 0, 2 * count);
                    written += 2L * count;
                    if (handler != null) handler.obtainMessage(5, sum > count ? 10 * Math.log10(sum / count) : 0.0).sendToTarget();
                }
                // Keeps to real time where reads do not block (e.g. without a microphone).
                long ahead = read * 1000 / sampleRate - (System.currentTimeMillis() - start);
                if (ahead > 0 || count == 0) Thread.sleep(Math.max(ahead, 10));
            }
            file.seek(0);
            file.write(wavHeader(sampleRate, 1, written));
        } catch (IOException | InterruptedException e) {
            fail(-3);
        } finally {
            if (audio.getState() == AudioRecord.STATE_INITIALIZED) audio.stop();
            audio.release();
            recording = false;
        }
    }

    private void fail(int what) {
        recording = false;
        if (handler != null) handler.sendEmptyMessage(what);
    }

    /** Sets the format of the data the following encode calls write. */
    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        encodeRate = outSampleRate;
        encodeChannels = outChannel == 2 ? 2 : 1;
        headerPending = true;
    }

    /** Writes the samples as 16-bit little-endian data into out; returns the number of bytes written. */
    public static int encode(short[] left, short[] right, int samples, byte[] out) {
        int position = 0;
        if (headerPending) {
            byte[] header = wavHeader(encodeRate, encodeChannels, 0xFFFFFFFFL - 36);
            System.arraycopy(header, 0, out, 0, header.length);
            position = header.length;
            headerPending = false;
        }
        for (int i = 0; i < samples; i++) {
            for (short sample : encodeChannels == 2 ? new short[]{left[i], right[i]} : new short[]{left[i]}) {
                out[position++] = (byte) sample;
                out[position++] = (byte) (sample >> 8);
            }
        }
        return position;
    }

    private static byte[] wavHeader(int rate, int channels, long dataLength) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, dataLength + 36);
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = (byte) channels;
        putInt(h, 24, rate);
        putInt(h, 28, (long) rate * channels * 2);
        h[32] = (byte) (channels * 2);
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void put(byte[] h, int at, String text) {
        for (int i = 0; i < text.length(); i++) h[at + i] = (byte) text.charAt(i);
    }

    private static void putInt(byte[] h, int at, long value) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) (value >> (8 * i));
    }
}
