/*
 * Student practice screen: wires the toolbar back arrow and three image shortcuts. On every resume
 * it refreshes a badge with a practice count read from shared preferences.
 */
package com.briverix.reading.activity.practice.stu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.practice.stu.check.StuCheckWorkActivity;
import com.briverix.reading.config.CommonUtil;

/**
 *  学生端练习界面
 */
public class StuPracticeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Badge view, assigned in initView during onCreate, so it exists before onResume writes to it.
     */
    private TextView stu_hearing_num6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_practice);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences share = CommonUtil.getSharedPreferences(getApplicationContext());
        // The count defaults to 0 when the key was never written, which hides the badge.
        int ret = share.getInt(getResources().getString(R.string.shared_key_practiceNum), 0);
        // Zero or a negative count hides the badge with INVISIBLE, which keeps its layout space; a
        // count of 3 is shown as the text "3".
        if (ret <= 0){
            stu_hearing_num6.setVisibility(View.INVISIBLE);
        }else {
            stu_hearing_num6.setText(ret + "");
            stu_hearing_num6.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.practice_stu_warning_img).setOnClickListener(this);
        findViewById(R.id.practice_stu_check_work_img).setOnClickListener(this);
        findViewById(R.id.practice_stu_check_questionnaire_img).setOnClickListener(this);
        stu_hearing_num6 = (TextView) findViewById(R.id.stu_hearing_num6);
    }

    @Override
    public void onClick(View v) {
        // Both handled ids start StuCheckWorkActivity with no extras; any other id falls through
        // the switch and does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.practice_stu_check_work_img:          //检查作业
                startActivity(new Intent(this, StuCheckWorkActivity.class));
                break;
            case R.id.practice_stu_warning_img:   //作业检查情况
                startActivity(new Intent(this, StuCheckWorkActivity.class));
                break;
        }
    }
}
