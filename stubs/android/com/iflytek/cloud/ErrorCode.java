// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: the result
// codes the stand-in reports.
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;
    /** No words were recognised (no text was given to SpeechRecognizer.setSpokenText). */
    public static final int ERROR_NO_SPEECH = 10118;
    /** The microphone could not be opened. */
    public static final int ERROR_AUDIO_RECORD = 20006;

    private ErrorCode() {
    }
}
