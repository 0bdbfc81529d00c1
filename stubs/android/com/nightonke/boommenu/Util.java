// Stand-in for BoomMenu 2.x (com.nightonke.boommenu), which no registry serves: dp to pixels.
package com.nightonke.boommenu;

import android.content.res.Resources;

public final class Util {

    private Util() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
