// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: an error code with
// its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getPlainDescription(boolean withCode) {
        return getMessage() + (withCode ? "(错误码:" + code + ")" : "");
    }
}
