// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: the dictation
// recognizer. There is one shared recognizer (RecognizerDialog uses it too), holding the parameters.
// startListening records the microphone through AudioRecord (SAMPLE_RATE, default 16000 Hz, 16-bit
// mono) into ASR_AUDIO_PATH as headerless PCM; stopListening ends the recording (the file is complete
// when it returns) and then reports onEndOfSpeech and, as the speaker's words, the text last given to
// setSpokenText (onError ERROR_NO_SPEECH when none was given); cancel ends it without a report.
// Callbacks arrive on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer instance;
    private static volatile String spokenText;

    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private Thread recording;
    private volatile boolean listening;

    private SpeechRecognizer() {
    }

    /** The words the stand-in "hears" in the following sessions (it recognises no real speech). */
    public static void setSpokenText(String text) {
        spokenText = text;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        if (instance == null) instance = new SpeechRecognizer();
        if (initListener != null) onMain(() -> initListener.onInit(ErrorCode.SUCCESS));
        return instance;
    }

    public static SpeechRecognizer getRecognizer() {
        return instance;
    }

    /** PARAMS with null clears every parameter; PARAMS with "k=v,k=v" sets several. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key)) {
            if (value == null) params.clear();
            else for (String pair : value.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) params.put(kv[0].trim(), kv[1].trim());
            }
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(final RecognizerListener recognizerListener) {
        cancel();
        final int rate = params.containsKey(SpeechConstant.SAMPLE_RATE) ? Integer.parseInt(params.get(SpeechConstant.SAMPLE_RATE)) : 16000;
        final int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) return ErrorCode.ERROR_AUDIO_RECORD;
        final AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
        OutputStream file = null;
        try {
            if (audio.getState() != AudioRecord.STATE_INITIALIZED) throw new IOException("microphone unavailable");
            String path = params.get(SpeechConstant.ASR_AUDIO_PATH);
            if (path != null) {
                new File(path).getAbsoluteFile().getParentFile().mkdirs();
                file = new FileOutputStream(path);
            }
            audio.startRecording();
        } catch (IOException | RuntimeException e) {
            audio.release();
            return ErrorCode.ERROR_AUDIO_RECORD;
        }
        final OutputStream out = file;
        listener = recognizerListener;
        listening = true;
        recording = new Thread(() -> {
            byte[] buffer = new byte[size];
            long start = System.currentTimeMillis(), bytes = 0;
            try {
                while (listening) {
                    int read = audio.read(buffer, 0, buffer.length);
                    if (read > 0 && out != null) out.write(buffer, 0, read);
                    bytes += Math.max(read, 0);
                    // Keeps to real time where reads do not block (e.g. without a microphone).
                    long ahead = bytes * 1000 / (2L * rate) - (System.currentTimeMillis() - start);
                    if (ahead > 0 || read <= 0) Thread.sleep(Math.max(ahead, 10));
                }
            } catch (IOException | InterruptedException e) {
                // The session ends with what was recorded so far.
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
                audio.stop();
                audio.release();
            }
        });
        recording.start();
        onMain(recognizerListener::onBeginOfSpeech);
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        if (!endRecording()) return;
        final RecognizerListener done = listener;
        final String text = spokenText;
        onMain(() -> {
            done.onEndOfSpeech();
            if (text == null || text.isEmpty()) {
                done.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "您好像没有说话哦"));
            } else {
                done.onResult(new RecognizerResult(json(text)), true);
            }
        });
    }

    public void cancel() {
        endRecording();
    }

    public boolean destroy() {
        cancel();
        instance = null;
        return true;
    }

    private boolean endRecording() {
        if (!listening) return false;
        listening = false;
        try {
            recording.join(2000);
        } catch (InterruptedException ignored) {
        }
        return true;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String json(String text) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject segment = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
