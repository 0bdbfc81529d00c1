// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: the parameter names
// the app sets.
package com.iflytek.cloud;

public final class SpeechConstant {
    public static final String APPID = "appid";
    public static final String PARAMS = "params";
    public static final String DOMAIN = "domain";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
    /** Where the recorded audio (16-bit mono PCM, no header) of each session is written. */
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String SAMPLE_RATE = "sample_rate";

    private SpeechConstant() {
    }
}
