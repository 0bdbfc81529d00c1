// Stand-in for iFlytek's usage statistics (com.iflytek.sunflower), which no registry serves: the
// stand-in collects nothing, so these calls do nothing.
package com.iflytek.sunflower;

import android.content.Context;

public final class FlowerCollector {

    private FlowerCollector() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
