// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves: told once the
// recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
