// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: a recognition
// result in the SDK's JSON form: {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"<words>"}]}]}.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
