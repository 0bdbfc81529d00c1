// Stand-in for the Pgyer SDK's crash reporter (com.pgyersdk.crash), which no registry serves: writes a
// caught exception to the log instead of sending it to Pgyer.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public final class PgyCrashManager {

    private PgyCrashManager() {
    }

    public static void reportCaughtException(Context context, Exception e) {
        Log.e("PgyCrashManager", "caught exception in " + context.getPackageName(), e);
    }
}
