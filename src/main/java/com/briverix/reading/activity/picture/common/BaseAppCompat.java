/*
 * Base activity that, right after the standard creation step, asks the window for a light status
 * bar so the status icons draw dark.
 */
package com.briverix.reading.activity.picture.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseAppCompat extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();

    }


    protected void setStatusBar() {
        //Android6.0 设置
        View decorView = getWindow().getDecorView();

        int option =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        // Replaces every system UI flag currently set with this single flag.
        decorView.setSystemUiVisibility(option);
    }
}
