/*
 * Only shows the activity_stu_hearing_helper layout; no views are looked up or given listeners
 * here.
 */
package com.briverix.reading.activity.hearing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.briverix.reading.R;

public class StuHearingHelperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_hearing_helper);
    }
}
